package atws.shared.fyi;

import android.app.Activity;
import android.support.v4.app.DialogFragment;

/**
 * The app's FYI services: the FYI, bulletin and pushed-message screens, the toolbar's FYI badge, the bulletin
 * dialog.
 */
public interface FyiProvider extends ConnectionEvent {

    void refreshToolbar(Activity activity);

    boolean performDefaultAction();

    void openFyiScreen(Activity activity, boolean expandLatestUnreadMessages);

    void openBulletinScreen(Activity activity, int bulletinIdToSelect);

    void openTwsPushMessages(Activity activity, boolean expandLatestUnread);

    DialogFragment createBulletinDialog();

    /**
     * Showing the FYIs opens the FYI screen.
     */
    @Override
    default void show(Activity activity) {
        openFyiScreen(activity, false);
    }

    @Override
    default void showFyi(Activity activity, boolean expandLatestUnread) {
        openFyiScreen(activity, expandLatestUnread);
    }

    @Override
    default void showBulletin(Activity activity, int bulletinIdToSelect) {
        openBulletinScreen(activity, bulletinIdToSelect);
    }

    @Override
    default void showTwsPush(Activity activity, boolean expandLatestUnread) {
        openTwsPushMessages(activity, expandLatestUnread);
    }
}
