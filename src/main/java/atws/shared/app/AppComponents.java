package atws.shared.app;

import android.app.Application;

/**
 * The app's components that need the platform: the FYI notification channel.
 */
public class AppComponents {

    public static void init() {
        FyiBootstrap.init((Application) AppUtils.getContext().getApplicationContext());
    }
}
