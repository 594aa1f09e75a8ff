package atws.shared.persistent;

/**
 * The app's persistent storages while the platform runs (PersistentStorageManager under the platform's name); on
 * release the app-wide storage is written out.
 */
public class StorageManager extends PersistentStorageManager {

    public static void release() {
        PersistentStorage storage = getStorage();
        if (storage != null) {
            storage.flush();
        }
    }
}
