package atws.shared.fyi;

import android.app.Activity;
import android.content.Intent;

/**
 * Looks at each screen the app starts: one started for an FYI (the extra FyiNotifier.EXTRA_FYI_ID of its
 * notification) takes that FYI's notification away, as the user is on it.
 */
public final class FyiIntentHandler {

    private FyiIntentHandler() {
    }

    public static void handleIntent(Activity activity, Intent intent) {
        String id = intent == null ? null : intent.getStringExtra(FyiNotifier.EXTRA_FYI_ID);
        if (id != null) {
            FyiNotifier.getInstance().cancel(activity, id);
        }
    }
}
