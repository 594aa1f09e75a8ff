package atws.shared.persistent;

/**
 * Settings kept for the logged in user; enabled once that user's storage exists.
 */
public interface UserSettings {
    boolean isEnabled();
}
