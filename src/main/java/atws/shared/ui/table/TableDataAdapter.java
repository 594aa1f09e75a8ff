package atws.shared.ui.table;

import android.view.View;

import atws.shared.activity.base.KeyValueStore;

import data.table.TableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The rows of a table and what the user picked among them: the selected row, which shows its details. Rows are
 * kept by keys of type K (the key store) with values of type V.
 */
public abstract class TableDataAdapter<T extends TableRow, K, V> {
    private List<T> m_rows = new ArrayList<>();
    private final KeyValueStore<K, V> m_keyStore;
    private int m_selected = -1;

    protected TableDataAdapter() {
        m_keyStore = createKeyStore();
    }

    protected abstract TableViewHolder createViewHolder(View view, T row);

    protected abstract TableViewHolder createViewHolder(View view, int row);

    protected abstract KeyValueStore<K, V> createKeyStore();

    public List<T> getRows() {
        return m_rows;
    }

    void setRows(List<T> rows) {
        m_rows = rows;
    }

    /**
     * Told when the rows were replaced all at once.
     */
    public void onDataReset() {
    }

    /**
     * Inserts the rows at the offset; false when the offset is outside the table.
     */
    public boolean insertItems(int offset, List<T> items) {
        if (offset < 0 || offset > m_rows.size()) {
            return false;
        }
        m_rows.addAll(offset, items);
        if (m_selected >= offset) {
            m_selected += items.size();
        }
        return true;
    }

    /**
     * Puts each row in the place of the row with its id, or at the end when there is none.
     */
    public void updateItems(List<T> items) {
        for (T item : items) {
            int index = -1;
            for (int i = 0; i < m_rows.size() && index < 0; i++) {
                if (item.getRowId() != null && item.getRowId().equals(m_rows.get(i).getRowId())) {
                    index = i;
                }
            }
            if (index >= 0) {
                m_rows.set(index, item);
            } else {
                m_rows.add(item);
            }
        }
    }

    public T getSelectedRow() {
        return m_selected >= 0 && m_selected < m_rows.size() ? m_rows.get(m_selected) : null;
    }

    /**
     * Selects the row and opens it; the row selected before closes.
     */
    public void selectRow(int index) {
        T previous = getSelectedRow();
        if (previous != null) {
            previous.onExpandedChanged(false);
        }
        m_selected = index;
        T row = getSelectedRow();
        if (row != null) {
            row.onExpandedChanged(true);
        }
    }

    /**
     * Forgets the selection; the rows stay as they are.
     */
    public void resetSelection() {
        m_selected = -1;
    }
}
