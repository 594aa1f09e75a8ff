package atws.activity.portfolio;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Tells the portfolio screen the first row in view each time its table comes to rest after a scroll.
 */
public class PortfolioScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && recyclerView.getContext() instanceof BasePortfolioActivity
                && recyclerView.getChildCount() > 0) {
            View first = recyclerView.getChildAt(0);
            int position = recyclerView.getChildAdapterPosition(first);
            if (position != RecyclerView.NO_POSITION) {
                ((BasePortfolioActivity<?>) recyclerView.getContext()).onScrollPositionChanged(position);
            }
        }
    }
}
