package atws.shared.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import atws.shared.R;
import atws.shared.dialog.BaseDialog;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

/**
 * The dialogs of the login: the wait while logging in, and the failure.
 */
public class LoginDialogFactory {

    public static Dialog createLoginErrorDialog(Activity activity) {
        return ViewUtils.buildMessageDialog(activity, R.string.LOGIN_FAILED, null);
    }

    public static Dialog createLoginDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(StringResources.getString(R.string.LOGGING_IN));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The express login's key dialog (the Configuration screen's id 42): express login goes by the session's kept
     * token (AppSession).
     */
    public static BaseDialog createKeyDialog(Activity activity) {
        BaseDialog dialog = new BaseDialog(activity, 42);
        dialog.setMessage(R.string.EXPRESS_LOGIN_KEY);
        dialog.setPositiveButton(StringResources.getString(R.string.OK), null);
        return dialog;
    }

    /**
     * The express login's read-only key dialog (id 41): onKey runs once the user confirmed it (the screen shows the
     * row again).
     */
    public static BaseDialog createReadOnlyKeyDialog(Activity activity, Runnable onKey) {
        BaseDialog dialog = new BaseDialog(activity, 41);
        dialog.setMessage(R.string.EXPRESS_LOGIN_READ_ONLY_KEY);
        dialog.setPositiveButton(StringResources.getString(R.string.OK), onKey);
        return dialog;
    }
}
