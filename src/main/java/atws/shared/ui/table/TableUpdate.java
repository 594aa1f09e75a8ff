package atws.shared.ui.table;

/**
 * The rows of a table that changed: the first and how many.
 */
public class TableUpdate {
    private final int m_first;
    private final int m_count;

    public TableUpdate(int first, int count) {
        m_first = first;
        m_count = count;
    }

    public int getFirst() {
        return m_first;
    }

    public int getCount() {
        return m_count;
    }
}
