package atws.shared.ui.table;

import java.util.HashMap;
import java.util.Map;

/**
 * A kind of table whose column layouts are kept together.
 */
public final class ColumnLayoutType {

    private static final Map<String, ColumnLayoutType> s_types = new HashMap<>();

    private final String m_key;

    private ColumnLayoutType(String key) {
        m_key = key;
    }

    /** The type of the tables whose layouts are kept under the key (WATCHLIST, PORTFOLIO ...). */
    public static synchronized ColumnLayoutType fromKey(String key) {
        ColumnLayoutType type = s_types.get(key);
        if (type == null) {
            type = new ColumnLayoutType(key);
            s_types.put(key, type);
        }
        return type;
    }

    public String getKey() {
        return m_key;
    }

    public String key() {
        return m_key;
    }

    @Override
    public String toString() {
        return m_key;
    }
}
