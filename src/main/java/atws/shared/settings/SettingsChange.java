package atws.shared.settings;

/**
 * A change of the settings, handed to each SettingsChangeListener.
 */
public class SettingsChange {
}
