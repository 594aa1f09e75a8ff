package atws.shared.ui.table;

import android.view.View;

import atws.shared.activity.base.KeyedSubscription;

import java.util.List;

/**
 * What a recycler table adapter (BaseTableAdapter) asks its owner: the holders of its rows' views (one for a row, one
 * for a view type), the subscription that keeps the rows' state, and what to do when the rows change or the user
 * clicks one.
 */
public abstract class RowCallbacks<T, K, V> {
    private BaseTableAdapter<T> m_adapter;

    void attach(BaseTableAdapter<T> adapter) {
        m_adapter = adapter;
    }

    protected BaseTableAdapter<T> getAdapter() {
        return m_adapter;
    }

    /** The holder that shows what the row itself adds to its view; none by default. */
    protected TableViewHolder createRowHolder(View itemView, T row) {
        return null;
    }

    /** The holder every row view of the type gets; none by default. */
    protected TableViewHolder createRowHolderForType(View itemView, int viewType) {
        return null;
    }

    /** The subscription that keeps the rows' state; none by default. */
    protected KeyedSubscription<?, K, V> getSubscription() {
        return null;
    }

    /** The rows changed: the table shows them again. */
    public void onRefresh() {
        if (m_adapter != null) {
            m_adapter.refreshRows();
        }
    }

    /** The row's data changed: it is shown again in its place. */
    public void onRowUpdated(T row) {
        if (m_adapter != null) {
            m_adapter.handleRowUpdate(row);
        }
    }

    /**
     * The model (its number) has new rows: the table shows them. True when the columns the rows need changed.
     */
    public boolean onRowsUpdated(int model, List<T> rows) {
        if (m_adapter == null) {
            return false;
        }
        List<Integer> before = m_adapter.getColumnIds();
        if (rows != m_adapter.getRows()) {
            m_adapter.getRows().clear();
            m_adapter.getRows().addAll(rows);
        }
        m_adapter.refreshRows();
        return !before.equals(m_adapter.getColumnIds());
    }

    /** The user clicked the row. */
    public void onRowClicked(T row) {
    }
}
