package extras;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra facts about the client sent with the login, by name.
 */
public class ExtraInfo {

    private final Map<String, String> m_values = new LinkedHashMap<String, String>();

    public ExtraInfo put(String name, String value) {
        m_values.put(name, value);
        return this;
    }

    public Map<String, String> getValues() {
        return m_values;
    }
}
