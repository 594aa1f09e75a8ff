package atws.shared.activity.config;

import atws.shared.activity.watchlistsync.WatchlistConfig;
import atws.shared.persistent.ConfigStore;

/**
 * Gives the screens the configuration store: the logged in user's storage, else the app-wide one.
 */
public class ConfigProvider {

    public static ConfigStore getConfig() {
        return WatchlistConfig.getPersistentConfig();
    }
}
