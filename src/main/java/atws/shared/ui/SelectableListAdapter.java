package atws.shared.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A list adapter whose rows can be clicked and, when the list is selectable, one of them selected
 * (the selected row's view is marked selected).
 */
public abstract class SelectableListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final boolean m_selectable;
    private Object m_selected;
    private OnItemClickListener m_clickListener;
    private SelectionListener m_selectionListener;

    protected SelectableListAdapter(boolean selectable) {
        m_selectable = selectable;
    }

    protected abstract int indexOfItem(Object item);

    protected abstract Object getItemObject(int position);

    public void setOnItemClickListener(OnItemClickListener listener) {
        m_clickListener = listener;
    }

    public void setOnSelectedListener(SelectionListener listener) {
        m_selectionListener = listener;
    }

    public Object getSelected() {
        return m_selected;
    }

    public void setSelected(Object item) {
        int old = indexOfItem(m_selected);
        m_selected = item;
        if (old >= 0) {
            notifyItemChanged(old);
        }
        int now = indexOfItem(item);
        if (now >= 0) {
            notifyItemChanged(now);
        }
    }

    public void bindViewHolder(SelectableViewHolder holder, int position) {
        holder.itemView.setSelected(m_selectable && m_selected != null && position == indexOfItem(m_selected));
    }

    void onItemClicked(int position, View sender) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        Object item = getItemObject(position);
        if (m_selectable) {
            setSelected(item);
            if (m_selectionListener != null) {
                m_selectionListener.onSelected(this, item);
            }
        }
        if (m_clickListener != null) {
            m_clickListener.onItemClick(this, item, sender);
        }
    }

    public interface OnItemClickListener<T> {
        void onItemClick(SelectableListAdapter adapter, T item, View sender);
    }

    public interface SelectionListener<T> {
        void onSelected(SelectableListAdapter adapter, T item);
    }

    /**
     * A row; a click on its click view clicks the row's item.
     */
    public static class SelectableViewHolder extends RecyclerView.ViewHolder {
        public SelectableViewHolder(View view, View clickView, final SelectableListAdapter adapter) {
            super(view);
            clickView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adapter.onItemClicked(getAdapterPosition(), v);
                }
            });
        }
    }
}
