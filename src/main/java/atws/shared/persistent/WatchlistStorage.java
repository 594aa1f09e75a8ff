package atws.shared.persistent;

/**
 * Items kept by key in the app's settings: their value and its version.
 */
public final class WatchlistStorage {

    private static final WatchlistStorage s_instance = new WatchlistStorage();

    public static WatchlistStorage getInstance() {
        return s_instance;
    }

    public void saveItem(String key, String version, String value) {
        AppPersistentSettings.instance.put("ITEM." + key, value);
        AppPersistentSettings.instance.put("ITEM_VERSION." + key, version);
    }

    /**
     * The item's value; null when none is kept.
     */
    public String loadItem(String key) {
        return AppPersistentSettings.instance.getString("ITEM." + key, null);
    }
}
