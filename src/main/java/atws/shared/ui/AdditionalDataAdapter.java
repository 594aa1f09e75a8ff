package atws.shared.ui;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import account2.ContractRecord;

import atws.shared.AppResources;
import atws.shared.resources.StringResources;

import columns.ColumnIds;

import java.util.Arrays;
import java.util.List;

/**
 * The quote header's further fields of the contract (volume, bid size, ask size), one row each with its label,
 * shown again with each quote; a tap on a row goes to the click listener with the row's column id.
 */
public class AdditionalDataAdapter extends SelectableListAdapter {

    private static final List<Integer> COLUMNS = Arrays.asList(ColumnIds.VOLUME, ColumnIds.BID_SIZE, ColumnIds.ASK_SIZE);
    private static final int[] LABELS = {AppResources.StringRes.VOLUME, AppResources.StringRes.BID_SIZE, AppResources.StringRes.ASK_SIZE};

    private final Context m_context;
    private final String[] m_values = new String[COLUMNS.size()];

    public AdditionalDataAdapter(Context context) {
        super(false);
        m_context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(m_context, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    /** The columns of the fields, which the quote subscription asks for as well. */
    public List<Integer> getColumnIds() {
        return COLUMNS;
    }

    public void updateQuote(ContractRecord record) {
        m_values[0] = record.getVolume();
        m_values[1] = record.getBidSize();
        m_values[2] = record.getAskSize();
        notifyDataSetChanged();
    }

    @Override
    protected int indexOfItem(Object item) {
        return COLUMNS.indexOf(item);
    }

    @Override
    protected Object getItemObject(int position) {
        return COLUMNS.get(position);
    }

    @Override
    public int getItemCount() {
        return COLUMNS.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(parent.getContext());
        int padding = Math.round(8 * parent.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        return new SelectableViewHolder(view, view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String value = m_values[position];
        ((TextView) holder.itemView).setText(StringResources.getString(LABELS[position]) + " " + (value != null ? value : ""));
        bindViewHolder((SelectableViewHolder) holder, position);
    }
}
