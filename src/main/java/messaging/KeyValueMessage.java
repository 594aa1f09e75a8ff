package messaging;

/**
 * A message of the session that carries one key and its value.
 */
public class KeyValueMessage {

    private final String m_key;
    private final String m_value;

    public KeyValueMessage(String key, String value) {
        m_key = key;
        m_value = value;
    }

    public String getKey() {
        return m_key;
    }

    public String getValue() {
        return m_value;
    }
}
