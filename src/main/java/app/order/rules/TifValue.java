package app.order.rules;

/**
 * A time in force offered by the order rules, kept with the key it came under.
 */
public class TifValue {
    private final String m_key;
    private final Tif m_tif;

    public TifValue(String key) {
        m_key = key;
        m_tif = Tif.parse(key, true);
    }

    public String getKey() {
        return m_key;
    }

    /**
     * @return the time in force, or null when the key names none
     */
    public Tif getTif() {
        return m_tif;
    }

    @Override
    public String toString() {
        return m_key;
    }
}
