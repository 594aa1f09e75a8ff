/*
 * Feeds BackMonthItem data into a RecyclerView of back-month cells. Each cell shows the
 * upper-cased month abbreviation, the day of month and the description, and shows a down line when
 * the item is selected. Holders report clicks to this adapter, which hands the position unchanged
 * to the listener given at construction.
 */
package atws.shared.spread;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import atws.shared.R;
import atws.shared.util.ViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * Acts both as the adapter and as the click listener of every holder it creates, so one listener
 * reference reaches all cells.
 */
public class BackMonthAdapter extends RecyclerView.Adapter<BackMonthHolder> implements BackMonthHolder.PositionListener {

    private final SimpleDateFormat monthFormat;
    private final SimpleDateFormat dayFormat;

    private ArrayList<BackMonthItem> backMonths;
    private PositionListener listener;

    public BackMonthAdapter( ArrayList<BackMonthItem> months, PositionListener listener ) {
        backMonths = months;
        this.listener = listener;

        // Both formats use the device default locale, so the month abbreviation follows the user's
        // language before it is upper-cased.
        monthFormat = new SimpleDateFormat( "MMM" );
        dayFormat = new SimpleDateFormat( "dd" );
    }

    /**
     * Only swaps the list reference and does not notify observers. SpreadAdapter reattaches the
     * adapter to the RecyclerView right after calling this, which makes the view refresh.
     */
    public void setBackMonths( ArrayList<BackMonthItem> months ){
        backMonths = months;
    }

    @Override
    public BackMonthHolder onCreateViewHolder ( ViewGroup viewGroup, int i ) {
        RelativeLayout v = (RelativeLayout) LayoutInflater.from(viewGroup.getContext()).inflate( R.layout.futures_spread_backmonth_column, viewGroup, false);
        return new BackMonthHolder( v, this );
    }

    @Override
    public int getItemCount () {
        return this.backMonths.size();
    }

    @Override
    public void onBindViewHolder ( BackMonthHolder holder, int i ) {
        holder.getMonthView().setText(monthFormat.format(backMonths.get(i).getDate()).toUpperCase());
        holder.getDayView().setText(dayFormat.format(backMonths.get(i).getDate()));
        holder.getDescView().setText(backMonths.get(i).getDescription());
        // The down line is the only visual mark of selection. SpreadAdapter toggles isSelected and
        // then calls notifyDataSetChanged so this runs again.
        ViewUtils.setVisible(holder.getDownLine(), backMonths.get(i).isSelected());
    }

    @Override
    public void onPositionClick( int position ) {
        listener.onPositionClick(position);
    }
}
