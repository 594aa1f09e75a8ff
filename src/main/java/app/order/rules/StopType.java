package app.order.rules;

/**
 * The kind of a stop-loss order, with the order type it is sent as.
 */
public enum StopType {
    STOP(OrderType.STOP),
    STOP_LIMIT(OrderType.STOP_LIMIT);

    private final OrderType m_orderType;

    StopType(OrderType orderType) {
        m_orderType = orderType;
    }

    public OrderType getOrderType() {
        return m_orderType;
    }
}
