/*
 * Installs into BaseCallback's static callback a task that, when run, resets the dialogs of the
 * top activity if it is the login screen, doing so on that activity's UI thread.
 */
package atws.app;

import android.app.Activity;

import atws.activity.login.LoginActivity;
import atws.shared.app.BaseCallback;

public class LoginStateCallback extends BaseCallback {

    public static void setupLoginCallback() {
        callback = new Runnable() {
            @Override
            public void run() {
                final Activity activity = AppInstance.get().getController().getTopActivity();
                if (activity instanceof LoginActivity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override public void run() {
                            ((LoginActivity) activity).resetDialogs();
                        }
                    });
                }
            }
        };
    }
}
