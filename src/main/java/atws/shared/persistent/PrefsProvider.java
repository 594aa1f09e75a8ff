package atws.shared.persistent;

/**
 * Gives the preferences the login uses.
 */
public class PrefsProvider {

    public static PersistentPrefs get() {
        return PersistentStorageManager.getStorage();
    }
}
