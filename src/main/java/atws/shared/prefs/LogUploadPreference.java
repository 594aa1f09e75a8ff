package atws.shared.prefs;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.Preference;

import utils.Logger;

import atws.shared.R;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;
import atws.shared.util.ViewUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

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

    /**
     * Sends the report (the device, the app's build and the user's comment) to support: written to the app's
     * files (diagnostics/report.txt) and handed to the app controller's file saving; then onDone runs on the
     * screen's thread. The wait (dialog 9) shows meanwhile.
     */
    public static void upload(final Activity activity, String comment, final Runnable onDone) {
        activity.showDialog(9);
        File dir = new File(activity.getFilesDir(), "diagnostics");
        File report = new File(dir, "report.txt");
        String text = "device=" + ViewUtils.getDeviceInfo() + "\nbuild=" + ViewUtils.getBuildSuffix()
                + (comment != null ? "\ncomment=" + comment : "") + "\n";
        try {
            dir.mkdirs();
            try (FileOutputStream out = new FileOutputStream(report)) {
                out.write(text.getBytes(StandardCharsets.UTF_8));
            }
            ServiceLocator.getAppController().saveFile(report, "text/plain");
        } catch (IOException e) {
            Logger.err("LogUploadPreference: the report was not written", e);
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.removeDialog(9);
                if (onDone != null) {
                    onDone.run();
                }
            }
        });
    }

    /**
     * The report sent, then its confirmation (dialog 10). fromLogin: sent from a login screen (no session).
     */
    public static void uploadLogs(final Activity activity, boolean withComment, boolean fromLogin) {
        upload(activity, fromLogin ? "login screen" : null, new Runnable() {
            @Override
            public void run() {
                activity.showDialog(10);
            }
        });
    }

    public static void showReportDialog(Activity activity, boolean withComment, boolean fromLogin) {
        uploadLogs(activity, withComment, fromLogin);
    }

    /**
     * The settings' upload entry (absent in some settings screens) sends the report when tapped.
     */
    public static void setup(Preference preference, final FragmentActivity activity, final boolean fromLogin) {
        if (preference != null) {
            preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference p) {
                    uploadLogs(activity, false, fromLogin);
                    return true;
                }
            });
        }
    }
}
