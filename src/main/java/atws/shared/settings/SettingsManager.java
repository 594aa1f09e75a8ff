package atws.shared.settings;

import atws.shared.persistent.AppPersistentSettings;
import atws.shared.app.AppUtils;

/**
 * The app's settings at the platform's start: the persistent settings are made when the
 * application has not made them yet.
 */
public final class SettingsManager {

    private SettingsManager() {
    }

    public static void init() {
        if (AppPersistentSettings.instance == null) {
            AppPersistentSettings.init(AppUtils.getContext());
        }
    }
}
