package atws.shared.activity.base;

/**
 * A page that holds a keyed subscription (BaseSubscription).
 */
public interface SubscriptionHolder {
    KeyedSubscription getKeyedSubscription();
}
