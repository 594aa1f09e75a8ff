package atws.shared.app;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

/**
 * Sets up what the FYI notifications need: their notification channel ("FYI").
 */
public class FyiBootstrap {

    public static void init(Application application) {
        NotificationManager manager = (NotificationManager) application.getSystemService(Application.NOTIFICATION_SERVICE);
        if (manager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel("FYI", "FYI", NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
