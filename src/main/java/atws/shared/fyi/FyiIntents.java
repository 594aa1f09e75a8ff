package atws.shared.fyi;

import android.app.Activity;
import android.content.Intent;

import atws.shared.services.ServiceLocator;

/**
 * The intent of a screen the app was started for: the FYI screen when the screen's intent came from an FYI
 * notification (its extra FyiNotifier.EXTRA_FYI_ID); null when it did not.
 */
public final class FyiIntents {

    private FyiIntents() {
    }

    public static Intent getPendingIntent(Activity activity) {
        Intent start = activity.getIntent();
        if (start == null || !start.hasExtra(FyiNotifier.EXTRA_FYI_ID)) {
            return null;
        }
        Intent intent = new Intent(activity, ServiceLocator.getActivityClassProvider().getFyiNotificationClass());
        intent.putExtra("atws.fyi.notification_mode", NotificationMode.FYI);
        intent.putExtra("atws.fyi.expand_latest_unread", true);
        intent.putExtra(FyiNotifier.EXTRA_FYI_ID, start.getStringExtra(FyiNotifier.EXTRA_FYI_ID));
        return intent;
    }
}
