package atws.shared.persistent;

/**
 * Settings kept in one PrefsStorage: the app-wide ones (SharedPersistentStorage) or the logged in user's
 * (UserPersistentStorage).
 */
public abstract class PersistentStorage implements PersistentPrefs, PersistentStore, UserSettings {

    protected abstract PrefsStorage getStorage();

    /**
     * SSL is on for a host unless it was switched off for it.
     */
    @Override
    public boolean isSslEnabled(String hostName) {
        return getStorage().getBoolean("SSL_ENABLED." + hostName, true);
    }

    public void setSslEnabled(String hostName, boolean enabled) {
        getStorage().put("SSL_ENABLED." + hostName, enabled);
    }

    @Override
    public boolean isAllowedSessionReuse() {
        return getStorage().getBoolean("ALLOW_SESSION_REUSE", false);
    }

    public void setAllowedSessionReuse(boolean allowed) {
        getStorage().put("ALLOW_SESSION_REUSE", allowed);
    }

    /**
     * The logged in user's settings, or these when no user storage exists (then not enabled).
     */
    @Override
    public UserSettings getUserSettings() {
        ActivityTracker user = UserPersistentStorage.getInstance();
        return user != null ? user : this;
    }

    /**
     * Writes the pending changes now.
     */
    public void flush() {
        getStorage().flush();
    }
}
