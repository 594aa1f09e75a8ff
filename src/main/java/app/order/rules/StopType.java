package app.order.rules;

import java.util.ArrayList;

/**
 * The kind of a stop-loss order, with the order type it is sent as.
 */
public enum StopType {
    STOP(OrderType.STOP),
    STOP_LIMIT(OrderType.STOP_LIMIT),
    /**
     * A stop type that the rules name but the form does not know.
     */
    INVALID(OrderType.NONE);

    private final OrderType m_orderType;

    StopType(OrderType orderType) {
        m_orderType = orderType;
    }

    public OrderType getOrderType() {
        return m_orderType;
    }

    public OrderType orderType() {
        return getOrderType();
    }

    public String displayName() {
        return m_orderType.displayName();
    }

    /**
     * The stop types an order can choose.
     */
    public static ArrayList<StopType> all() {
        ArrayList<StopType> list = new ArrayList<StopType>();
        list.add(STOP);
        list.add(STOP_LIMIT);
        return list;
    }

    /**
     * @return the stop type of that order type code, name or display name; null for none
     */
    public static StopType fromCode(String code) {
        for (StopType type : values()) {
            if (type != INVALID && (type.m_orderType.getCode().equals(code) || type.name().equals(code)
                    || type.displayName().equals(code))) {
                return type;
            }
        }
        return null;
    }
}
