package atws.shared.ui.table;

import android.view.View;

import java.util.List;

/**
 * What a table adapter asks its owner: the holders of its rows' views, and what to do when
 * the rows change or the user selects or clicks one.
 */
public abstract class TableCallbacks<T, K, V> {
    private TableAdapter<T> m_adapter;

    void attach(TableAdapter<T> adapter) {
        m_adapter = adapter;
    }

    protected TableAdapter<T> getAdapter() {
        return m_adapter;
    }

    protected TableViewHolder createRowHolder(View rowView, T row) {
        return createRowHolder(rowView, m_adapter != null ? m_adapter.getViewType(row) : 0);
    }

    protected abstract TableViewHolder createRowHolder(View rowView, int viewType);

    /**
     * Told when rows were added, removed or changed: the table shows them again.
     */
    public void onRowsChanged() {
        if (m_adapter != null) {
            m_adapter.notifyDataSetChanged();
        }
    }

    /**
     * The user selected the row at the position: it becomes the table's only selected row. True when it was shown.
     */
    public boolean onRowSelected(int position, List<T> list) {
        if (m_adapter == null || position < 0 || position >= list.size()) {
            return false;
        }
        m_adapter.setSelectedRow(list.get(position));
        return true;
    }

    public void onRowClicked(T row) {
        openRow(row);
    }

    /**
     * Where the rows come from: the page's keyed subscription; none by default.
     */
    protected atws.shared.activity.base.DataSource<K, V> getDataSource() {
        return null;
    }

    /**
     * Opens the row: the table's owner shows its details.
     */
    protected void openRow(T row) {
    }
}
