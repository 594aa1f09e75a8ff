package atws.shared.features;

import atws.shared.persistent.AppPersistentSettings;

/**
 * The app's own switches by id, kept in the app settings: a feature turned on, a notice the user
 * asked not to see again (suppressed, or confirmed once).
 */
public class Features {

    public static boolean isEnabled(int id) {
        AppPersistentSettings settings = AppPersistentSettings.instance;
        return settings != null && settings.getBoolean("FEATURE_" + id, false);
    }

    public static boolean isSuppressed(int id) {
        AppPersistentSettings settings = AppPersistentSettings.instance;
        return settings != null && settings.getBoolean("SUPPRESSED_" + id, false);
    }

    public static void suppress(int id) {
        AppPersistentSettings settings = AppPersistentSettings.instance;
        if (settings != null) {
            settings.put("SUPPRESSED_" + id, true);
        }
    }

    /**
     * The user confirmed the notice: it is not shown again.
     */
    public static void onDialogConfirmed(int id) {
        suppress(id);
    }
}
