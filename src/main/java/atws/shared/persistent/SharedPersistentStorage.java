package atws.shared.persistent;

import android.content.Context;

/**
 * The app-wide persistent storage: settings that do not belong to one user.
 */
public class SharedPersistentStorage extends PersistentStorage {

    private static SharedPersistentStorage s_instance;

    private final PrefsStorage m_storage;
    private final TimeZoneSettings m_timeZoneSettings;

    private SharedPersistentStorage(Context context) {
        m_storage = new PrefsStorage("atws.app.persistance.storage", context);
        m_timeZoneSettings = new TimeZoneSettings(m_storage);
    }

    public static SharedPersistentStorage init(Context context) {
        s_instance = new SharedPersistentStorage(context);
        return s_instance;
    }

    public static SharedPersistentStorage getInstance() {
        return s_instance;
    }

    public static TimeZoneSettings getTimeZoneSettings() {
        return s_instance.m_timeZoneSettings;
    }

    @Override
    protected PrefsStorage getStorage() {
        return m_storage;
    }

    /**
     * Nothing of it is kept in memory.
     */
    @Override
    public void clearState() {
    }

    /**
     * User settings are enabled only in a user's storage.
     */
    @Override
    public boolean isEnabled() {
        return false;
    }
}
