package atws.shared.ui.table;

/**
 * The columns a table of rows of type T shows, under a name the user gave (a watchlist page's layout is named after
 * the page).
 */
public class ColumnLayout<T> {
    private final String m_table;
    private final String m_name;

    public ColumnLayout(String table, String name) {
        m_table = table;
        m_name = name;
    }

    public String getName() {
        return m_name;
    }
}
