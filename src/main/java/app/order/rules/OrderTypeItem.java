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
}
