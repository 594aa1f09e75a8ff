package atws.shared.app;

/**
 * The app's configuration as the controller gives it.
 */
public interface AppConfig {
}
