package atws.shared.ui.table;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns a table of rows of type T shows, under a name the user gave (a watchlist page's layout is named after
 * the page).
 */
public class ColumnLayout<T> {
    private final String m_table;
    private final String m_name;
    private final List<TableColumn> m_columns = new ArrayList<>();

    public ColumnLayout(String table, String name) {
        m_table = table;
        m_name = name;
    }

    public String getName() {
        return m_name;
    }

    public String getTable() {
        return m_table;
    }

    /** The layout's name in its table (a watchlist page's id). */
    public String id() {
        return m_name;
    }

    /** The kind of table the layout is kept for. */
    public ColumnLayoutType layoutType() {
        return ColumnLayoutType.fromKey(m_table);
    }

    /** The columns the user chose, in order; the first is the table's fixed column. */
    public synchronized void setColumns(List<? extends TableColumn> columns) {
        m_columns.clear();
        m_columns.addAll(columns);
        for (int i = 0; i < m_columns.size(); i++) {
            m_columns.get(i).setPosition(i);
        }
    }

    public synchronized List<TableColumn> columns() {
        return new ArrayList<>(m_columns);
    }

    /** The fixed column the rows start with (none while the layout has no columns). */
    public synchronized List<TableColumn> leadingColumns() {
        return m_columns.isEmpty() ? new ArrayList<TableColumn>() : new ArrayList<>(m_columns.subList(0, 1));
    }

    /** The ids of the columns, in their order: a column's record fields where it names them, else its id. */
    public synchronized List<Integer> getColumnIds() {
        List<Integer> ids = new ArrayList<>();
        for (TableColumn column : m_columns) {
            Integer[] fields = column.getRequiredFields();
            if (fields.length > 0) {
                ids.addAll(java.util.Arrays.asList(fields));
            } else {
                ids.add(column.getColumnId());
            }
        }
        return ids;
    }

    /** Back to the table's default columns. */
    public synchronized void resetLayout() {
        m_columns.clear();
    }

    public void reset() {
        resetLayout();
    }
}
