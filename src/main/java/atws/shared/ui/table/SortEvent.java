package atws.shared.ui.table;

/**
 * The column a table was sorted by and the direction.
 */
public class SortEvent {
    private final String m_columnKey;
    private final boolean m_ascending;

    public SortEvent(String columnKey, boolean ascending) {
        m_columnKey = columnKey;
        m_ascending = ascending;
    }

    public String getColumnKey() {
        return m_columnKey;
    }

    public boolean isAscending() {
        return m_ascending;
    }
}
