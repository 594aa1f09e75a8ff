package atws.shared.activity.config;

import atws.shared.persistent.ConfigStore;
import atws.shared.persistent.PersistentStorageManager;
import atws.shared.persistent.UserPersistentStorage;

/**
 * Gives the screens the configuration store: the logged in user's storage, else the app-wide one.
 */
public class ConfigProvider {

    public static ConfigStore getConfig() {
        ConfigStore config = UserPersistentStorage.getInstance();
        return config != null ? config : PersistentStorageManager.getStorage();
    }
}
