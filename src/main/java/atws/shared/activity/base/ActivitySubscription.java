package atws.shared.activity.base;

import android.app.Activity;

/**
 * The page of a screen that shows one contract's or account's data through a keyed subscription.
 */
public class ActivitySubscription<T extends Activity> extends BaseSubscription<T> {

    public ActivitySubscription(BaseActivityType activityType) {
        super(activityType);
    }
}
