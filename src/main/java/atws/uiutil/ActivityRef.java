package atws.uiutil;

import android.app.Activity;

/**
 * A screen kept as the root of the navigation, by its class (RootActivity under the name the screens use).
 */
public class ActivityRef<T extends Activity> extends RootActivity<T> {

    public ActivityRef(Class<T> activityClass) {
        super(activityClass);
    }
}
