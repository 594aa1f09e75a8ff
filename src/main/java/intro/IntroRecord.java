package intro;

import java.util.Map;
import java.util.TreeMap;

/**
 * One stored intro: numbered fields, written as number=value pairs separated by U+001F.
 */
public class IntroRecord implements IntroReader {

    private static final String FIELD_SEPARATOR = "\u001f";

    private final Map<Integer, String> m_fields = new TreeMap<>();

    public IntroRecord() {
    }

    public IntroRecord(String serialized) {
        for (String field : serialized.split(FIELD_SEPARATOR)) {
            int eq = field.indexOf('=');
            if (eq > 0) {
                m_fields.put(Integer.parseInt(field.substring(0, eq)), field.substring(eq + 1));
            }
        }
    }

    public void put(int field, Object value) {
        m_fields.put(field, String.valueOf(value));
    }

    @Override
    public String getString(int field) {
        return m_fields.get(field);
    }

    @Override
    public int getInt(int field) {
        String value = m_fields.get(field);
        return value != null ? Integer.parseInt(value) : 0;
    }

    @Override
    public long getLong(int field) {
        String value = m_fields.get(field);
        return value != null ? Long.parseLong(value) : 0L;
    }

    @Override
    public boolean getBoolean(int field) {
        return Boolean.parseBoolean(m_fields.get(field));
    }

    public String serialize() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<Integer, String> e : m_fields.entrySet()) {
            if (sb.length() > 0) {
                sb.append(FIELD_SEPARATOR);
            }
            sb.append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }
}
