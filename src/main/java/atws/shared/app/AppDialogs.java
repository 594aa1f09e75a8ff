package atws.shared.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import atws.shared.activity.alerts.AlertDialogs;
import atws.shared.fyi.FyiNotifier;
import atws.shared.services.ServiceLocator;

/**
 * The app's dialogs that every screen may show (after the dialog factory's own), and what a screen does with the
 * intent it was started by.
 */
public class AppDialogs {

    public static final AppDialogs instance = new AppDialogs();

    /**
     * The dialog of the id, null for an id that is not one of these: 107 tells that the account is pending.
     */
    public Dialog createDialog(int id, Activity activity) {
        switch (id) {
            case 107:
                return AlertDialogs.createPendingAccountDialog(activity, id);
            default:
                return null;
        }
    }

    /**
     * A screen started from an FYI notification (its extra FyiNotifier.EXTRA_FYI_ID) shows the FYIs, once.
     */
    public void handleStartIntent(Activity activity, Intent intent) {
        if (intent != null && intent.hasExtra(FyiNotifier.EXTRA_FYI_ID) && ServiceLocator.isInitialized()) {
            intent.removeExtra(FyiNotifier.EXTRA_FYI_ID);
            ServiceLocator.getFyiServices().show(activity);
        }
    }
}
