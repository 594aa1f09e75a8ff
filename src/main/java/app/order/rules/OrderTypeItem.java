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

    @Override
    public String toString() {
        return m_key;
    }
}
