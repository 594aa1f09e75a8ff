package atws.shared.activity.orders;

/**
 * What an order page is told about its order rules: the wait for the first rules starts, and the
 * rules (with the order's data, for an existing order) are there.
 */
public interface OrderSubscriptionCallbacks {
    void requestInitialRules();

    void onRulesReady();
}
