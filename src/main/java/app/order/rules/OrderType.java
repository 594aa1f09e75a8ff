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
    public static final OrderType LIMIT_ON_CLOSE = new OrderType("LOC");
    public static final OrderType TRAILING_STOP_LIMIT = new OrderType("TRAIL LIMIT");
    public static final OrderType RELATIVE = new OrderType("REL");
    public static final OrderType LIMIT_IF_TOUCHED = new OrderType("LIT");
    public static final OrderType MARKET_IF_TOUCHED = new OrderType("MIT");
    public static final OrderType TRAILING_LIMIT_IF_TOUCHED = new OrderType("TRAIL LIT");
    public static final OrderType TRAILING_MARKET_IF_TOUCHED = new OrderType("TRAIL MIT");
    public static final OrderType STOP_PROTECT = new OrderType("STP PRT");
    /**
     * The type a new order starts with.
     */
    public static final OrderType NEW_ORDER_DEFAULT = LIMIT;

    private final String m_code;

    private OrderType(String code) {
        m_code = code;
        BY_CODE.put(code, this);
    }

    public String getCode() {
        return m_code;
    }

    /** The name a saved choice keeps: its code. */
    public String getName() {
        return getCode();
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

    // the names the order entry form calls
    public String code() {
        return getCode();
    }

    /**
     * The name of the type in the order rules' JSON (its "DV" key): the wire code.
     */
    public String rulesName() {
        return getCode();
    }

    public String getShortName() {
        return getCode();
    }

    /**
     * An order of no type (nothing selected) is not edited.
     */
    public boolean isEditable() {
        return isValid();
    }

    public static boolean isUndefined(OrderType type) {
        return isNull(type);
    }
}
