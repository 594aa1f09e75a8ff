package atws.activity.selectcontract;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import atws.shared.activity.selectcontract.AbstractContractCache;

import java.util.ArrayList;
import java.util.List;

/**
 * The contracts of the contract selection screen, a row each. A tap picks the row's contract, a
 * long tap picks it for a quick add. The list starts collapsed to its first rows until showMore.
 */
public class ContractListAdapter extends RecyclerView.Adapter<ContractListAdapter.ContractHolder> {
    private static final int COLLAPSED_ROWS = 3;

    private final SelectionListener listener;
    private final List<AbstractContractCache.ContractLabel> items = new ArrayList<>();
    private boolean expanded;
    private int selectedIndex = -1;

    public interface SelectionListener {
        void onSelected(AbstractContractCache.ContractLabel item);

        void onQuickSelected(AbstractContractCache.ContractLabel item);
    }

    public ContractListAdapter(SelectionListener listener, boolean strikeFilterEnabled) {
        this.listener = listener;
    }

    public void setItems(List<AbstractContractCache.ContractLabel> labels) {
        items.clear();
        items.addAll(labels);
        selectedIndex = -1;
        notifyDataSetChanged();
    }

    public void showMore() {
        expanded = true;
        notifyDataSetChanged();
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public AbstractContractCache.ContractLabel getSelectedItem() {
        return selectedIndex >= 0 && selectedIndex < items.size() ? items.get(selectedIndex) : null;
    }

    public void saveState(Bundle outState) {
        outState.putBoolean("atws.selectcontract.list.expanded", expanded);
        outState.putInt("atws.selectcontract.list.selected", selectedIndex);
    }

    public void restoreState(Bundle savedState) {
        if (savedState != null) {
            expanded = savedState.getBoolean("atws.selectcontract.list.expanded", expanded);
            selectedIndex = savedState.getInt("atws.selectcontract.list.selected", -1);
        }
    }

    @Override
    public int getItemCount() {
        return expanded ? items.size() : Math.min(COLLAPSED_ROWS, items.size());
    }

    @Override
    public ContractHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ContractHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(final ContractHolder holder, int position) {
        holder.text.setText(items.get(position).toString());
        holder.itemView.setSelected(position == selectedIndex);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedIndex = holder.getAdapterPosition();
                listener.onSelected(getSelectedItem());
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                selectedIndex = holder.getAdapterPosition();
                listener.onQuickSelected(getSelectedItem());
                return true;
            }
        });
    }

    static class ContractHolder extends RecyclerView.ViewHolder {
        private final TextView text;

        ContractHolder(View view) {
            super(view);
            text = (TextView) view.findViewById(android.R.id.text1);
        }
    }
}
