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

    default void showFyi(Activity activity, boolean expandLatestUnread) {
        show(activity);
    }

    default void showBulletin(Activity activity, int bulletinIdToSelect) {
        show(activity);
    }

    default void showTwsPush(Activity activity, boolean expandLatestUnread) {
        show(activity);
    }
}
