package atws.navigation;

import android.app.Activity;

import atws.uiutil.RootActivity;

/**
 * A screen named as the root of the navigation, by its class (RootActivity under the name the
 * scanner screen uses).
 */
public class ActivityDescriptor<T extends Activity> extends RootActivity<T> {

    public ActivityDescriptor(Class<T> activityClass) {
        super(activityClass);
    }
}
