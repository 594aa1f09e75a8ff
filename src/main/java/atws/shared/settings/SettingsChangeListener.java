package atws.shared.settings;

/**
 * Told when the settings it shows change.
 */
public interface SettingsChangeListener {

    default void onSettingsChanged(SettingsChange settingsChange) {
    }

    /**
     * The automatic login (single sign-on) is to be set up again.
     */
    void resetAutoLogin();

    /**
     * The time zone the app shows times in changed.
     */
    void onTimezoneChanged(String timeZone);
}
