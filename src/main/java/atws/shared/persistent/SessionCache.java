package atws.shared.persistent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * What the app noted during the session per symbol and exchange (a delayed data notice shown); it
 * is not kept across starts.
 */
public class SessionCache {
    private static final SessionCache s_instance = new SessionCache();

    private final Map<String, Object> m_entries = new ConcurrentHashMap<>();

    public static SessionCache getInstance() {
        return s_instance;
    }

    public Object lookup(String symbol, String exchange) {
        return m_entries.get(symbol + "@" + exchange);
    }

    public void put(String symbol, String exchange, Object value) {
        m_entries.put(symbol + "@" + exchange, value);
    }
}
