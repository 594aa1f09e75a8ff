package atws.shared.ui.table;

/**
 * A column that sorts the table its own way.
 */
public abstract class CustomSortColumn extends TableColumn {

    private Boolean m_ascending;

    protected CustomSortColumn(String key, int weight, int minWidth, int cellId, String[] headerTexts) {
        super(key, weight, minWidth, cellId, headerTexts);
    }

    /** True while the user sorted the table by this column. */
    public boolean hasCustomSort() {
        return m_ascending != null;
    }

    /** Sorts by this column in the direction: 1 ascending, -1 descending. */
    public int getSortOrder(boolean ascending) {
        m_ascending = ascending;
        return ascending ? 1 : -1;
    }

    public void resetSort() {
        m_ascending = null;
    }

    /** Sorts by this column, ascending first, then descending, then not at all. */
    public void toggleSort() {
        if (m_ascending == null) {
            m_ascending = true;
        } else if (m_ascending) {
            m_ascending = false;
        } else {
            m_ascending = null;
        }
    }

    /** True while this column sorts the table (ascending or descending). */
    public boolean isSortActive() {
        return m_ascending != null;
    }
}
