package app.order.rules;

/**
 * Result of an order rules request.
 */
public interface OrderRulesCallback {
    void onResponse(OrderRulesResponse response);

    void onError(String message);
}
