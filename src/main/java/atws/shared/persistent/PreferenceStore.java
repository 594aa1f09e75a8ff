package atws.shared.persistent;

/**
 * The user's preferences that web app pages keep (a page's settings as a text by key), in the
 * user's storage.
 */
public class PreferenceStore {

    private static final String PREFIX = "PREFERENCE.";

    private final PrefsStorage m_storage;

    public PreferenceStore(PrefsStorage storage) {
        m_storage = storage;
    }

    /**
     * The preference kept under the key, or null when none is.
     */
    public Entry get(String key) {
        String value = m_storage.getString(PREFIX + key);
        return value != null ? new Entry(key, value) : null;
    }

    public void put(Entry entry) {
        m_storage.put(PREFIX + entry.getKey(), entry.getValue());
    }

    /**
     * One preference: its key and text.
     */
    public static class Entry {
        private final String m_key;
        private final String m_value;

        public Entry(String key, String value) {
            m_key = key;
            m_value = value;
        }

        public String getKey() {
            return m_key;
        }

        public String getValue() {
            return m_value;
        }

        @Override
        public String toString() {
            return m_key + "=" + m_value;
        }
    }
}
