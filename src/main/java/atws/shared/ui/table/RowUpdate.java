package atws.shared.ui.table;

/**
 * A row that changed and its place in the table.
 */
public class RowUpdate {
    private final Object m_row;
    private final int m_position;

    public RowUpdate(Object row, int position) {
        m_row = row;
        m_position = position;
    }

    public Object getRow() {
        return m_row;
    }

    public int getPosition() {
        return m_position;
    }
}
