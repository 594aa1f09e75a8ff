package atws.shared.persistent;

import android.content.Context;

/**
 * Makes the app's persistent storages at the start and gives the app-wide one.
 */
public class PersistentStorageManager {

    public static void init(Context context) {
        SharedPersistentStorage.init(context);
    }

    public static PersistentStorage getStorage() {
        return SharedPersistentStorage.getInstance();
    }
}
