package app.order.rules;

/**
 * A time in force offered by the order rules, kept with the key it came under.
 */
public class TifValue {
    private final String m_key;
    private final Tif m_tif;

    public TifValue(String key) {
        this(key, false);
    }

    /**
     * @param custom true for a time in force the rules don't list: any non-empty key gives one
     */
    public TifValue(String key, boolean custom) {
        m_key = key;
        m_tif = Tif.parse(key, !custom);
    }

    /**
     * The time in force an order gets when the rules name none.
     */
    public static TifValue getDefault() {
        return new TifValue(Tif.DEFAULT.code());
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
    public boolean equals(Object o) {
        return o instanceof TifValue && (m_key == null ? ((TifValue) o).m_key == null : m_key.equals(((TifValue) o).m_key));
    }

    @Override
    public int hashCode() {
        return m_key != null ? m_key.hashCode() : 0;
    }

    @Override
    public String toString() {
        return m_key;
    }
}
