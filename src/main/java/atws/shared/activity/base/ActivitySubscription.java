package atws.shared.activity.base;

import android.app.Activity;

import account2.ContractRecord;
import contract.ContractId;

/**
 * The page of a screen that shows one contract's or account's data through a keyed subscription.
 * The subscription is made by createActivityBase (createSubscriber), the names its pages use.
 */
public class ActivitySubscription<T extends Activity> extends BaseSubscription<T> {

    public ActivitySubscription(BaseActivityType activityType) {
        super(activityType);
    }

    protected KeyedSubscription<T, ContractId, ContractRecord> createActivityBase() {
        return null;
    }

    protected KeyedSubscription<T, ContractId, ContractRecord> createSubscriber() {
        return createActivityBase();
    }

    @Override
    protected KeyedSubscription<T, ?, ?> createSubscription() {
        return createSubscriber();
    }

    /**
     * The page's keyed subscription.
     */
    public KeyedSubscription<T, ?, ?> getCallbacks() {
        return currentSubscription();
    }
}
