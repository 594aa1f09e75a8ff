package atws.shared.spread;

import android.content.Context;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import atws.shared.R;

/**
 * A front month row: its date and the horizontal strip of its back months. A click on a back month selects it for
 * this front month; the strip's scroll is kept in the row.
 */
public class FrontMonthHolder extends RecyclerView.ViewHolder implements PositionListener {
    private final TextView monthView;
    private final TextView dayView;
    private final TextView yearView;
    private final RecyclerView backMonthList;
    private final LinearLayoutManager layoutManager;
    private final FrontMonthListener listener;

    public interface FrontMonthListener {
        void selectBackMonth(int frontPos, int backPos);

        void setBackState(int frontPosition, Parcelable backState);
    }

    public FrontMonthHolder(RelativeLayout view, Context context, FrontMonthListener listener) {
        super(view);
        this.listener = listener;
        monthView = (TextView) view.findViewById(R.id.monthText);
        dayView = (TextView) view.findViewById(R.id.dayText);
        yearView = (TextView) view.findViewById(R.id.yearText);
        backMonthList = (RecyclerView) view.findViewById(R.id.backMonthList);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        backMonthList.setLayoutManager(layoutManager);
        backMonthList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                int position = getAdapterPosition();
                if (newState == RecyclerView.SCROLL_STATE_IDLE && position != -1) {
                    FrontMonthHolder.this.listener.setBackState(position, layoutManager.onSaveInstanceState());
                }
            }
        });
    }

    public TextView getMonthView() {
        return monthView;
    }

    public TextView getDayView() {
        return dayView;
    }

    public TextView getYearView() {
        return yearView;
    }

    public RecyclerView getBackMonthList() {
        return backMonthList;
    }

    public LinearLayoutManager getLayoutManager() {
        return layoutManager;
    }

    /**
     * Shades the row: the rows alternate.
     */
    public void setExpanded(boolean expanded) {
        itemView.setActivated(expanded);
    }

    @Override
    public void onPositionClick(int position) {
        int frontPos = getAdapterPosition();
        if (frontPos != -1) {
            listener.selectBackMonth(frontPos, position);
        }
    }
}
