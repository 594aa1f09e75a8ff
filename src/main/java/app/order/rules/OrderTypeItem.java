package app.order.rules;

/**
 * An order type offered by the order rules, kept with the key it came under.
 */
public class OrderTypeItem {
    private final String m_key;
    private final OrderType m_orderType;

    public OrderTypeItem(String key) {
        m_key = key;
        m_orderType = OrderType.fromCode(key);
    }

    public String getKey() {
        return m_key;
    }

    public OrderType getOrderType() {
        return m_orderType;
    }

    /**
     * No item, or an item of no order type.
     */
    public static boolean isNone(OrderTypeItem item) {
        return item == null || OrderType.isNone(item.getOrderType());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof OrderTypeItem && (m_key == null ? ((OrderTypeItem) o).m_key == null : m_key.equals(((OrderTypeItem) o).m_key));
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
    public OrderType type() {
        return getOrderType();
    }

    /**
     * No item, or one whose key names no order type.
     */
    public static boolean isInvalid(OrderTypeItem item) {
        return item == null || !item.getOrderType().isValid();
    }

    /**
     * A flag of the type: "o" it may fill outside regular trading hours, "d" it has a display size.
     * The limit and stop types (the day's order types) have both; market orders have neither.
     */
    public boolean hasFlag(String flag) {
        OrderType type = getOrderType();
        boolean priced = type.isValid() && type != OrderType.MARKET && type != OrderType.MARKET_IF_TOUCHED
                && type != OrderType.TRAILING_MARKET_IF_TOUCHED;
        return ("o".equals(flag) || "d".equals(flag)) && priced;
    }
}
