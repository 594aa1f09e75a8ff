package app.order.rules;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An order type by its wire code. NONE stands for an absent or unknown type and is not valid.
 */
public class OrderType {
    private static final Map<String, OrderType> BY_CODE = new LinkedHashMap<String, OrderType>();

    public static final OrderType NONE = new OrderType("");
    public static final OrderType MARKET = new OrderType("MKT");
    public static final OrderType LIMIT = new OrderType("LMT");
    public static final OrderType STOP = new OrderType("STP");
    public static final OrderType STOP_LIMIT = new OrderType("STP LMT");
    public static final OrderType TRAILING_STOP = new OrderType("TRAIL");
    /**
     * The order form's first and second choices.
     */
    public static final OrderType PRIMARY = LIMIT;
    public static final OrderType SECONDARY = MARKET;
    /**
     * The type whose stop price may be left empty: the server works it out from the trailing amount.
     */
    public static final OrderType STOP_PRICE_OPTIONAL = TRAILING_STOP;

    private final String m_code;

    private OrderType(String code) {
        m_code = code;
        BY_CODE.put(code, this);
    }

    public String getCode() {
        return m_code;
    }

    /**
     * The type's name as the screens show it.
     */
    public String displayName() {
        return this == MARKET ? "Market" : this == LIMIT ? "Limit" : this == STOP ? "Stop" : this == STOP_LIMIT ? "Stop Limit"
                : this == TRAILING_STOP ? "Trailing Stop" : m_code;
    }

    public String getDisplayName() {
        return displayName();
    }

    /**
     * One of the types every contract offers (market, limit, stop, stop limit).
     */
    public boolean isStandard() {
        return this == MARKET || this == LIMIT || this == STOP || this == STOP_LIMIT;
    }

    public boolean isValid() {
        return this != NONE;
    }

    /**
     * No order type: null or NONE.
     */
    public static boolean isNull(OrderType type) {
        return type == null || type == NONE;
    }

    public static boolean isNone(OrderType type) {
        return isNull(type);
    }

    /**
     * @return the type with that code, NONE for a null or unknown code
     */
    public static OrderType fromCode(String code) {
        OrderType type = code != null ? BY_CODE.get(code) : null;
        return type != null ? type : NONE;
    }

    @Override
    public String toString() {
        return m_code;
    }
}
