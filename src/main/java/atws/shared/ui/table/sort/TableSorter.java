package atws.shared.ui.table.sort;

import android.content.Context;

import atws.shared.ui.table.SortValueProvider;
import atws.shared.ui.table.SortableTable;
import atws.shared.ui.table.TableColumn;

import control.rows.RowItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts the rows of a table by the column the user chose (by the values its SortValueProvider gives), ascending or
 * descending; with no column the rows keep their order.
 */
public class TableSorter<T> {

    private final Context m_context;
    private final SortableTable<T> m_table;
    private TableColumn<T> m_sortColumn;
    private int m_sortColumnIndex = -1;
    private boolean m_ascending = true;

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

    public TableColumn<T> getSortColumn() {
        return m_sortColumn;
    }

    public void setSortColumn(TableColumn<T> column) {
        m_sortColumn = column;
        m_sortColumnIndex = -1;
    }

    /** The index of the sort column among the table's columns (set by key), -1 when sorted by a column object. */
    public int getSortColumnIndex() {
        return m_sortColumnIndex;
    }

    public void setSortColumnIndex(int index) {
        m_sortColumnIndex = index;
        if (index >= 0) {
            m_sortColumn = null;
        }
    }

    public boolean hasSortColumn() {
        return m_sortColumn != null || m_sortColumnIndex >= 0;
    }

    public void setAscending(Boolean ascending) {
        if (ascending != null) {
            m_ascending = ascending;
        }
    }

    protected boolean isAscending() {
        return m_ascending;
    }

    /** 1 for an ascending sort by the column, -1 for a descending one. */
    protected int getSortOrder(TableColumn<T> column, Boolean ascending) {
        boolean up = ascending != null ? ascending : isAscending();
        return up ? 1 : -1;
    }

    /**
     * Compares two rows by the column at the index (of the table's columns), in the sort's direction.
     */
    public int compareRows(int columnIndex, T left, T right) {
        TableColumn<T> column = m_sortColumn;
        if (columnIndex >= 0 && m_table instanceof atws.shared.ui.table.TableModel) {
            TableColumn[] columns = ((atws.shared.ui.table.TableModel) m_table).getColumns();
            if (columnIndex < columns.length) {
                column = columns[columnIndex];
            }
        }
        return compareBy(column, left, right);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private int compareBy(TableColumn<T> column, T left, T right) {
        if (column == null) {
            return 0;
        }
        SortValueProvider<T> provider = column.getSortValueProvider();
        Object a = provider != null && left instanceof RowItem ? provider.getSortValue((RowItem) left) : null;
        Object b = provider != null && right instanceof RowItem ? provider.getSortValue((RowItem) right) : null;
        int order = getSortOrder(column, isAscending());
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return 1;
        }
        if (b == null) {
            return -1;
        }
        int result = a instanceof Comparable && a.getClass().isInstance(b)
                ? ((Comparable) a).compareTo(b)
                : String.valueOf(a).compareToIgnoreCase(String.valueOf(b));
        return order * result;
    }

    /**
     * The rows sorted by the sort column (a new list); the same order when there is none.
     */
    public List<T> sort(List<T> list) {
        List<T> sorted = new ArrayList<>(list);
        if (hasSortColumn()) {
            Collections.sort(sorted, new Comparator<T>() {
                @Override
                public int compare(T left, T right) {
                    return compareRows(m_sortColumnIndex, left, right);
                }
            });
        }
        return sorted;
    }
}
