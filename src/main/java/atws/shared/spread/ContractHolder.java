/*
 * Caches the left and right month and description views of a contract row. It reports a click on
 * the row as an adapter position to a ContractListener, which SpreadAdapter implements to select
 * that contract.
 */
package atws.shared.spread;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import atws.shared.R;

import utils.Logger;

public class ContractHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView leftMonthView;
    private TextView rightMonthView;
    private TextView leftDescView;
    private TextView rightDescView;

    private ContractListener listener;

    public TextView getLeftMonthView() {
        return leftMonthView;
    }

    public TextView getRightMonthView() {
        return rightMonthView;
    }

    public TextView getLeftDescView() {
        return leftDescView;
    }

    public TextView getRightDescView() {
        return rightDescView;
    }

    /**
     * Every view is looked up once at construction. The click listener sits on the root layout, so
     * the whole row is tappable.
     */
    public ContractHolder ( RelativeLayout view, ContractListener listener ) {
        super(view);
        leftMonthView = (TextView) view.findViewById( R.id.leftMonthText );
        rightMonthView = (TextView) view.findViewById( R.id.rightMonthText );
        leftDescView = (TextView) view.findViewById( R.id.leftDescText );
        rightDescView = (TextView) view.findViewById( R.id.rightDescText );
        this.listener = listener;

        view.setOnClickListener(this);
    }

    @Override
    public void onClick( View v ) {
        // A position of -1 (RecyclerView.NO_POSITION) means the holder is not bound to a current
        // position, for example during a layout pass. It is only logged, so onContractClick never
        // sees -1.
        int position = this.getAdapterPosition();
        if (position != -1) {
            listener.onContractClick(position);
        } else {
            Logger.warning("Contract was clicked, however it hasn't got posotion yet. Click while UI is in state could cause this.");
        }
    }

    public interface ContractListener {
        void onContractClick(int position);
    }
}
