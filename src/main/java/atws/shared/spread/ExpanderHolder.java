/*
 * Holds the "more" or "less" expander row shown below a back month's contracts. SpreadAdapter sets
 * its expanded flag, chevron direction and text during binding. A click on the inner layout passes
 * the adapter position and the current flag to an ExpanderListener, which inserts the back
 * contracts when the flag is true and removes them when it is false.
 */
package atws.shared.spread;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import atws.shared.R;
import atws.shared.ui.component.ChevronView;

import utils.Logger;

public class ExpanderHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private LinearLayout moreLayout;
    private TextView moreText;
    /**
     * Read in onClick. True means a click should reveal more rows; false means a click should
     * collapse them.
     */
    private boolean expanded;
    private ChevronView chevron;

    private ExpanderListener listener;

    public LinearLayout getMoreLayout() {
        return moreLayout;
    }

    public TextView getMoreText() {
        return moreText;
    }

    public ChevronView getChevron() {
        return chevron;
    }

    public void setExpanded ( boolean expanded ) {
        this.expanded = expanded;
    }

    public ExpanderHolder ( RelativeLayout view, ExpanderListener listener ) {
        super(view);
        moreLayout = (LinearLayout) view.findViewById(R.id.moreLayout);
        moreText = (TextView) view.findViewById(R.id.moreOptsText);
        // Starts true, and SpreadAdapter overwrites it on every bind of type 3 or 4. A type 5 row
        // never sets it, but that row's layout is hidden, so it cannot be clicked.
        expanded = true;
        chevron = (ChevronView) view.findViewById(R.id.moreImage);
        this.listener = listener;
        // Only the inner layout listens for clicks, not the root view. Hiding that layout with
        // GONE for type 5 therefore leaves nothing to click.
        moreLayout.setOnClickListener(this);
    }

    @Override
    public void onClick( View v ) {
        // Clicks made while the holder has no adapter position (-1) are logged and dropped, so
        // onExpanderToggle never receives -1.
        int position = this.getAdapterPosition();
        if ( position != -1 ) {
            listener.onExpanderToggle( position, expanded );
        } else {
            Logger.warning("ContractExpander was clicked, however it hasn't got posotion yet. Click while UI is in state could cause this.");
        }
    }

    public interface ExpanderListener {
        void onExpanderToggle ( int position, boolean expanded );
    }
}
