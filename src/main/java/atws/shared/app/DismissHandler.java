package atws.shared.app;

import android.app.Activity;
import android.content.Intent;

/**
 * Told when a dialog that an activity showed was closed, with the activity's intent. The app puts its own handler in
 * instance; the plain one leaves the activity as it is.
 */
public class DismissHandler {

    public static DismissHandler instance = new DismissHandler();

    public void onDismissed(Activity activity, Intent intent) {
    }
}
