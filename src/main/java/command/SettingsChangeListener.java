package command;

/**
 * A command that takes replies which change settings.
 */
public interface SettingsChangeListener extends Command {
}
