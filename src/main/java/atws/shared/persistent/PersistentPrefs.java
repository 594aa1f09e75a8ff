package atws.shared.persistent;

/**
 * The login related preferences of the persistent storage.
 */
public interface PersistentPrefs {

    boolean isSslEnabled(String hostName);

    boolean isAllowedSessionReuse();

    UserSettings getUserSettings();
}
