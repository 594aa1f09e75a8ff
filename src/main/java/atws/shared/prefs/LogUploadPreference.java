package atws.shared.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;

import atws.shared.R;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

/**
 * The setting that sends the app's log to support: the wait while it uploads, and the confirmation.
 */
public class LogUploadPreference {

    public static Dialog createUploadDialog(Activity activity) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(StringResources.getString(R.string.UPLOADING_LOG));
        dialog.setCancelable(false);
        return dialog;
    }

    public static Dialog createUploadSuccessDialog(Activity activity) {
        return ViewUtils.buildMessageDialog(activity, R.string.LOG_UPLOADED, null);
    }
}
