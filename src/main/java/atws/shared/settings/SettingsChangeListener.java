package atws.shared.settings;

/**
 * Told when the settings it shows change.
 */
public interface SettingsChangeListener {

    default void onSettingsChanged(SettingsChange settingsChange) {
    }
}
