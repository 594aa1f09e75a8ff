package app.order.rules;

import tif.TifDefaults;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A time in force by its wire code.
 */
public class Tif {
    private static final Map<String, Tif> BY_CODE = new LinkedHashMap<String, Tif>();

    public static final Tif DAY = new Tif("DAY", true);
    public static final Tif GTC = new Tif("GTC", true);
    public static final Tif IOC = new Tif("IOC", true);
    public static final Tif OPG = new Tif("OPG", true);
    /**
     * What an order gets when the rules name no time in force.
     */
    /**
     * The times in force an active order may move between.
     */
    public static final Tif[] STANDARD = {DAY, GTC};
    public static final Tif DEFAULT = BY_CODE.get(TifDefaults.defaultValue());

    private final String m_value;

    private Tif(String value, boolean known) {
        m_value = value;
        if (known) {
            BY_CODE.put(value, this);
        }
    }

    public String getValue() {
        return m_value;
    }

    public String code() {
        return m_value;
    }

    public String getKey() {
        return m_value;
    }

    /** The name a saved choice keeps: its code. */
    public String getName() {
        return m_value;
    }

    /**
     * The text the screens show: the code itself (DAY, GTC, ...).
     */
    public String getLabel() {
        return m_value;
    }

    /**
     * A known code gives its constant. Another non-empty code gives null when strict, else a time
     * in force of that code. Empty text gives null.
     */
    public static Tif parse(String code, boolean strict) {
        if (code == null || code.length() == 0) {
            return null;
        }
        Tif tif = BY_CODE.get(code);
        return tif != null || strict ? tif : new Tif(code, false);
    }

    @Override
    public String toString() {
        return m_value;
    }

    public static Tif fromCode(String code, boolean strict) {
        return parse(code, strict);
    }
}
