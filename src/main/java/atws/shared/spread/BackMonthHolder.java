/*
 * Caches the four child views of a back-month cell and turns a click on the whole cell into an
 * adapter position. It passes that position to a PositionListener, which in practice is the
 * BackMonthAdapter that created the holder.
 */
package atws.shared.spread;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import atws.shared.R;

import utils.Logger;

public class BackMonthHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView monthView;
    private TextView dayView;
    private TextView descView;
    private View downLine;

    private PositionListener listener;

    public TextView getMonthView () {
        return monthView;
    }

    public TextView getDayView () {
        return dayView;
    }

    public TextView getDescView () {
        return descView;
    }

    public View getDownLine () {
        return downLine;
    }

    /**
     * Looks up the child views once here, so binding only sets text and visibility. The root view
     * is the click target, so a tap anywhere on the cell counts.
     */
    public BackMonthHolder ( RelativeLayout view, PositionListener listener ) {
        super(view);
        this.monthView = (TextView) view.findViewById( R.id.monthText );
        this.dayView = (TextView) view.findViewById( R.id.dayText );
        this.descView = (TextView) view.findViewById( R.id.descText );
        this.downLine = view.findViewById( R.id.downLine );
        view.setOnClickListener(this);
        this.listener = listener;
    }

    @Override
    public void onClick( View v ) {
        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the holder is not yet
        // laid out or is being removed. That case is logged instead of forwarded, so listeners
        // never receive -1.
        int position = this.getAdapterPosition();
        if ( position != -1 ) {
            listener.onPositionClick( position );
        } else {
            Logger.warning("BackMonth was clicked, however it hasn't got posotion yet. Click while UI is in state could cause this.");
        }
    }

    public interface PositionListener {
        void onPositionClick ( int position );
    }
}
