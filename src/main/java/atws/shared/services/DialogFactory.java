/*
 * Builds dialogs by numeric id, passing the given activity to the builder for each listed id, and
 * keeps the current activity and its class in static fields that any caller can read. createDialog
 * returns null for any id it does not list.
 */
package atws.shared.services;

import android.app.Activity;
import android.app.Dialog;

import atws.shared.activity.base.BaseActivity;
import atws.shared.activity.login.LoginDialogFactory;
import atws.shared.activity.quotes.FutureRollDialog;
import atws.shared.contracts.ContractSubscriber;
import atws.shared.prefs.LogUploadPreference;
import atws.shared.util.ViewUtils;

public class DialogFactory {

    private static Class<Activity> currentActivityClass;

    private static Activity currentActivity;

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static Class<Activity> getCurrentActivityClass() {
        return currentActivityClass;
    }

    protected static void setCurrentActivity(Activity currentActivity) {
        DialogFactory.currentActivity = currentActivity;
    }

    /**
     * The unchecked cast stores any Activity subclass as Class<Activity>; because of erasure it is
     * not checked at run time.
     */
    @SuppressWarnings("unchecked")
    public static void setCurrentActivityClass(Class<? extends Activity> currentActivityClass) {
        DialogFactory.currentActivityClass = (Class<Activity>) currentActivityClass;
    }

    public Dialog createDialog(int id, Activity activity) {
        Dialog dialog = null;
        switch (id) {
            case 45:
                dialog = LoginDialogFactory.createLoginErrorDialog(activity);
                break;
            case 46:
                dialog = LoginDialogFactory.createLoginDialog(activity);
                break;
            case 48:
                dialog = ContractSubscriber.createDialog(activity);
                break;
            case 9:
                dialog = LogUploadPreference.createUploadDialog(activity);
                break;
            case 10:
                dialog = LogUploadPreference.createUploadSuccessDialog(activity);
                break;
            case 60:
                dialog = FutureRollDialog.create(activity);
                break;
            case 76:
                // This builder also takes the id itself and the current page title from
                // BaseActivity.
                dialog = ViewUtils.createDialog(activity, 76, BaseActivity.getPageTitle());
                break;
        }
        return dialog;
    }

}
