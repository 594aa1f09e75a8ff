package atws.shared.ui.table.sort;

import android.content.Context;
import atws.shared.ui.table.SortableTable;

/**
 * Sorts the rows of a table by the column the user chose.
 */
public class TableSorter<T> {

    private final Context m_context;
    private final SortableTable<T> m_table;

    public TableSorter(Context context, SortableTable<T> table) {
        m_context = context;
        m_table = table;
    }

    public Context getContext() {
        return m_context;
    }

    public SortableTable<T> getTable() {
        return m_table;
    }
}
