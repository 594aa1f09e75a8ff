package atws.app;

import android.app.Activity;

/**
 * The app as a screen's delegate holds it: the screen in front, the app's state and dialogs, and its push
 * registration.
 */
public interface AppDelegate {

    /**
     * Registers the app for pushed messages (once) and returns this delegate.
     */
    AppDelegate registerGcm();

    /**
     * Forgets the push registration and the pending alerts.
     */
    void clearAll();

    AppState getState();

    void setActivity(Activity activity);

    void onActivityShown(Activity activity);

    AsyncMessageManager getDialogs();
}
