package atws.shared.chart;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.shared.AppResources;
import atws.shared.ui.SelectableListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A horizontal list of options (bar sizes, time periods) of which the user selects one: each shows its title,
 * the selected one bold; the selection is the option's key.
 */
public class OptionAdapter extends SelectableListAdapter {

    private final List<OptionItem> m_items = new ArrayList<>();
    private final Context m_context;

    public OptionAdapter(List<? extends OptionItem> items, Context context) {
        super(true);
        m_items.addAll(items);
        m_context = context;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (recyclerView.getLayoutManager() == null) {
            recyclerView.setLayoutManager(new LinearLayoutManager(m_context, LinearLayoutManager.HORIZONTAL, false));
        }
    }

    @Override
    protected int indexOfItem(Object key) {
        for (int i = 0; key != null && i < m_items.size(); i++) {
            if (key.equals(m_items.get(i).getKey())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    protected Object getItemObject(int position) {
        return m_items.get(position).getKey();
    }

    @Override
    public int getItemCount() {
        return m_items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = (TextView) LayoutInflater.from(parent.getContext()).inflate(AppResources.LayoutRes.chart_tab_item, parent, false);
        return new SelectableViewHolder(view, view, this);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView view = (TextView) holder.itemView;
        view.setText(m_items.get(position).getTitle());
        bindViewHolder((SelectableViewHolder) holder, position);
        view.setTypeface(null, view.isSelected() ? Typeface.BOLD : Typeface.NORMAL);
    }

    /** An option: its key and the title shown. */
    public interface OptionItem {
        CharSequence getTitle();

        String getKey();
    }
}
