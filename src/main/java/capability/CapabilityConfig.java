package capability;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The user's changeable capabilities (time zone, fxp, pfxo ...) as key-value pairs; on the wire
 * they are "key=value" pairs separated by ';'.
 */
public class CapabilityConfig {

    private final Map<String, String> m_values = new LinkedHashMap<String, String>();

    public CapabilityConfig() {
    }

    /**
     * Reads the wire form "key=value;key=value".
     */
    public CapabilityConfig(String encoded) {
        if (encoded != null) {
            for (String pair : encoded.split(";")) {
                int index = pair.indexOf('=');
                if (index > 0) {
                    m_values.put(pair.substring(0, index), pair.substring(index + 1));
                }
            }
        }
    }

    public void put(String key, String value) {
        m_values.put(key, value);
    }

    /**
     * The config carries a capability to change.
     */
    public boolean isEnabled() {
        return !m_values.isEmpty();
    }

    public boolean hasFxp() {
        return m_values.containsKey("fxp");
    }

    public boolean hasPfxo() {
        return m_values.containsKey("pfxo");
    }

    /**
     * The flag that the key is set to.
     */
    public boolean getValue(String key) {
        return Boolean.parseBoolean(m_values.get(key));
    }

    public String encode() {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : m_values.entrySet()) {
            if (builder.length() > 0) {
                builder.append(';');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
