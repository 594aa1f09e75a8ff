package atws.shared.activity.base;

import android.app.Activity;

import atws.shared.services.DialogFactory;

/**
 * The logic of a screen of type T.
 */
public class BaseActivity<T> {

    /**
     * The title of the screen that shows now; null when none does.
     */
    public static String getPageTitle() {
        Activity activity = DialogFactory.getCurrentActivity();
        return activity != null && activity.getTitle() != null ? activity.getTitle().toString() : null;
    }

    /**
     * Shows the errors of a request made from the screen.
     */
    public class ErrorReporter {
    }
}
