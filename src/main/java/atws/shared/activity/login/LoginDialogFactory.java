package atws.shared.activity.login;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import atws.shared.R;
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
}
