package app.order.rules;

/**
 * What a cancel of an order gave: its description and the orders that could not be cancelled.
 */
public class CancelOrderResult {
    private final String m_description;
    private final Long m_orderId;
    private final String m_failureList;

    private CancelOrderResult(String description, Long orderId, String failureList) {
        m_description = description;
        m_orderId = orderId;
        m_failureList = failureList;
    }

    public static CancelOrderResult create(String description, Long orderId, String failureList) {
        return new CancelOrderResult(description, orderId, failureList);
    }

    public String getDescription() {
        return m_description;
    }

    public Long getOrderId() {
        return m_orderId;
    }

    /**
     * The orders not cancelled; empty or null when all were.
     */
    public String getFailureList() {
        return m_failureList;
    }
}
