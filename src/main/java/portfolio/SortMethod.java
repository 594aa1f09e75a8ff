package portfolio;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The orders the portfolio's positions can be sorted in, each with the label the sort dialog
 * shows and the key it is kept under.
 */
public class SortMethod {

    public static final SortMethod SYMBOL = new SortMethod("SYMBOL", "Symbol");
    public static final SortMethod MARKET_VALUE = new SortMethod("MARKET_VALUE", "Market Value");
    public static final SortMethod UNREALIZED_PNL = new SortMethod("UNREALIZED_PNL", "Unrealized P&L");
    public static final SortMethod DAILY_PNL = new SortMethod("DAILY_PNL", "Daily P&L");
    public static final SortMethod POSITION = new SortMethod("POSITION", "Position");

    private static final List<SortMethod> ALL = Collections.unmodifiableList(Arrays.asList(SYMBOL, MARKET_VALUE, UNREALIZED_PNL, DAILY_PNL, POSITION));

    private final String m_key;
    private final String m_label;

    private SortMethod(String key, String label) {
        m_key = key;
        m_label = label;
    }

    public static List<SortMethod> getAll() {
        return ALL;
    }

    /**
     * The method kept under the key; symbol order for an unknown or missing key.
     */
    public static SortMethod fromKey(String key) {
        for (SortMethod method : ALL) {
            if (method.m_key.equals(key)) {
                return method;
            }
        }
        return SYMBOL;
    }

    public String getKey() {
        return m_key;
    }

    public String getLabel() {
        return m_label;
    }

    @Override
    public String toString() {
        return m_label;
    }
}
