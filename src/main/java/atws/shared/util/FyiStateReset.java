package atws.shared.util;

import android.app.NotificationManager;
import android.content.Context;
import android.service.notification.StatusBarNotification;

/**
 * Takes the FYIs the app shows off the screen once the user has answered them: their system notifications
 * (FyiNotifier's, tagged "FYI") and the count on the launcher icon.
 */
public class FyiStateReset {
    private final Context m_context;

    public FyiStateReset(Context context) {
        m_context = context;
    }

    public void apply() {
        NotificationManager manager = (NotificationManager) m_context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            for (StatusBarNotification notification : manager.getActiveNotifications()) {
                if ("FYI".equals(notification.getTag())) {
                    manager.cancel(notification.getTag(), notification.getId());
                }
            }
        }
        BadgeUtil.setBadge(0);
    }
}
