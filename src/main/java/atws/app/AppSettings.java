package atws.app;

import atws.shared.persistent.AppPersistentSettings;

/**
 * The app's settings, as the screens reach them.
 */
public class AppSettings {

    public static AppPersistentSettings getSettings() {
        return AppPersistentSettings.instance;
    }
}
