package atws.shared.ui.table;

import java.util.HashMap;
import java.util.Map;

/**
 * The column layouts of the tables, by table and name; a name not seen before gets the table's default layout.
 */
public class ColumnLayoutManager {
    private static final ColumnLayoutManager s_instance = new ColumnLayoutManager();

    private final Map<String, ColumnLayout> m_layouts = new HashMap<>();

    public static ColumnLayoutManager getInstance() {
        return s_instance;
    }

    public static ColumnLayoutManager instance() {
        return s_instance;
    }

    public synchronized ColumnLayout getLayout(String table, String name) {
        String key = table + "/" + name;
        ColumnLayout layout = m_layouts.get(key);
        if (layout == null) {
            layout = DefaultColumnLayouts.forTable(table).create(name);
            m_layouts.put(key, layout);
        }
        return layout;
    }
}
