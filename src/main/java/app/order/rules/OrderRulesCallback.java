package app.order.rules;

/**
 * Result of an order rules request. The callers name its two outcomes in several ways; an
 * implementation overrides one name of each.
 */
public interface OrderRulesCallback {
    default void onResponse(OrderRulesResponse response) {
        onSuccess(response);
    }

    default void onSuccess(OrderRulesResponse response) {
        onRules(response);
    }

    default void onRules(OrderRulesResponse response) {
    }

    default void onError(String message) {
        onFailure(message);
    }

    default void onFailure(String message) {
    }
}
