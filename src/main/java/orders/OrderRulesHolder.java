package orders;

import app.order.rules.OrderRulesResponse;

/**
 * The order rules a page holds for its order: the server's rules reply (null until it came).
 */
public class OrderRulesHolder {
    private final OrderRulesResponse m_response;

    public OrderRulesHolder(OrderRulesResponse response) {
        m_response = response;
    }

    public OrderRulesResponse getResponse() {
        return m_response;
    }
}
