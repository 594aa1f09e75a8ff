package atws.shared.settings;

/**
 * Told when the settings it shows change.
 */
public interface SettingsChangeListener {

    default void onSettingsChanged(SettingsChange settingsChange) {
    }

    /**
     * The automatic login (single sign-on) is to be set up again; only the settings screen acts on it.
     */
    default void resetAutoLogin() {
    }

    /**
     * The time zone the app shows times in changed; only the settings screen shows it.
     */
    default void onTimezoneChanged(String timeZone) {
    }
}
