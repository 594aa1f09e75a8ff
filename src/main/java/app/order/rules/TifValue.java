package app.order.rules;

import utils.ObjectList;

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

    /** The time in force of the value (null when the key names none). */
    public Tif getType() {
        return getTif();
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

    // the names the order entry form calls
    public Tif tif() {
        return getTif();
    }

    public String getCode() {
        return m_tif != null ? m_tif.code() : m_key;
    }

    /**
     * The time in force as the order screens name it.
     */
    public String getName() {
        return m_tif == Tif.DAY ? "Day" : m_tif == Tif.GTC ? "Good till cancelled" : m_tif == Tif.IOC ? "Immediate or cancel"
                : m_tif == Tif.OPG ? "At the opening" : m_key;
    }

    /**
     * The order types this time in force is limited to (OrderType values); empty when any type may
     * use it. An order at the opening is a market or a limit order.
     */
    public ObjectList orderTypes() {
        ObjectList types = new ObjectList();
        if (m_tif == Tif.OPG) {
            types.add(OrderType.MARKET);
            types.add(OrderType.LIMIT);
        }
        return types;
    }

    /**
     * Orders for the day or until cancelled may fill outside regular trading hours.
     */
    public boolean allowsOutsideRth() {
        return m_tif == Tif.DAY || m_tif == Tif.GTC;
    }
}
