package atws.shared.fyi;

import android.app.Activity;

/**
 * The app's FYI services as the shared screens reach them: showing the FYI notifications.
 */
public interface ConnectionEvent {

    /**
     * Brings the FYI notifications up to date on the screen.
     */
    void show(Activity activity);
}
