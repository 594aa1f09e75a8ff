package atws.shared.ui.table;

/**
 * Makes the default column layout of a table.
 */
public class DefaultColumnLayouts {
    private final String m_table;

    private DefaultColumnLayouts(String table) {
        m_table = table;
    }

    public static DefaultColumnLayouts forTable(String table) {
        return new DefaultColumnLayouts(table);
    }

    public ColumnLayout create(String name) {
        return new ColumnLayout(m_table, name);
    }
}
