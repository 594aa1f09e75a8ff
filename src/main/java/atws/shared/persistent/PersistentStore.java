package atws.shared.persistent;

/**
 * The app's persistent storage as the token authenticators see it.
 */
public interface PersistentStore {
}
