package storage;

/**
 * Marks a value that follows changes of the settings it is kept in.
 */
public interface SettingsChangeListener {
}
