package atws.shared.persistent;

import login.LoginCredentials;
import login.LoginSettings;

import java.util.Vector;

/**
 * Settings kept in one PrefsStorage: the app-wide ones (SharedPersistentStorage) or the logged in user's
 * (UserPersistentStorage).
 */
public abstract class PersistentStorage implements PersistentPrefs, PersistentStore, UserSettings, ConfigStore, WebAppFileStorage {

    protected abstract PrefsStorage getStorage();

    /**
     * The app-wide storage.
     */
    public static UserSettings getInstance() {
        return PersistentStorageManager.getStorage();
    }

    /**
     * Keeps the settings the login reply gave.
     */
    @Override
    public void setLoginSettings(LoginSettings settings) {
        getStorage().put("LOGIN_SETTINGS", settings.toString());
    }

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
     * The app-wide storage.
     */
    public static UserSettings instance() {
        return PersistentStorageManager.getStorage();
    }

    /**
     * Writes the pending changes now.
     */
    public void flush() {
        getStorage().flush();
    }

    @Override
    public void save() {
        flush();
    }

    /**
     * The watchlist pages kept here: the app-wide storage keeps the ones of the time before per-user settings.
     */
    public Vector<PersistentQuotesPage> getQuotePages() {
        return PersistentQuotesPage.parse(getStorage().getString("quotes", "[]"));
    }

    public void saveQuotePages2(Vector<PersistentQuotesPage> items, Runnable callback) {
        getStorage().put("quotes", PersistentQuotesPage.serializeAll(items));
        if (callback != null) {
            callback.run();
        }
    }

    /**
     * The login reply's settings are kept here (setLoginSettings).
     */
    public boolean isConfigured() {
        return getStorage().getString("LOGIN_SETTINGS", null) != null;
    }

    @Override
    public LoginCredentials getSavedCredentials() {
        String user = getStorage().getString("SAVED_USER", null);
        return user == null ? null : new LoginCredentials(user, getPassword(user), getStorage().getBoolean("SAVED_PAPER", false));
    }

    @Override
    public String getPassword(String userName) {
        return userName == null ? null : getStorage().getString("SAVED_PASSWORD." + userName, null);
    }

    /**
     * Keeps the credentials of a login that asked to keep them (its user name, password and paper choice).
     */
    public void saveCredentials(LoginCredentials credentials) {
        getStorage().put("SAVED_USER", credentials.getUserName());
        getStorage().put("SAVED_PAPER", credentials.isPaperMode());
        if (credentials.getPassword() != null) {
            getStorage().put("SAVED_PASSWORD." + credentials.getUserName(), credentials.getPassword());
        }
    }

    public boolean isInitialized() {
        return getStorage().getBoolean("initialized");
    }

    public boolean isInitializedFromCloud() {
        return getStorage().getBoolean("INITIALIZED_FROM_CLOUD");
    }

    public void markInitialized() {
        getStorage().put("initialized", true);
    }

    public int getQuotePageIndex() {
        return getStorage().getInt("quote_page_index");
    }

    public void setQuotePageIndex(int index) {
        getStorage().put("quote_page_index", index);
    }

    @Override
    public Vector<PersistentQuotesPage> getQuotesPages() {
        return getQuotePages();
    }

    @Override
    public void setQuotesPages(Vector<PersistentQuotesPage> pages, Runnable callback) {
        saveQuotePages2(pages, callback);
    }

    @Override
    public int getCurrentQuotesPage() {
        return getQuotePageIndex();
    }

    @Override
    public void setCurrentQuotesPage(int index) {
        setQuotePageIndex(index);
    }

    @Override
    public void saveFile(String name, String version, String content) {
        java.io.File file = new java.io.File(new java.io.File(atws.shared.app.AppUtils.getContext().getFilesDir(), "webapps"), name);
        file.getParentFile().mkdirs();
        try (java.io.Writer out = new java.io.OutputStreamWriter(new java.io.FileOutputStream(file), java.nio.charset.StandardCharsets.UTF_8)) {
            out.write(content);
        } catch (java.io.IOException e) {
            utils.Logger.error("Could not keep " + name + ": " + e);
            return;
        }
        getStorage().put("FILE_VERSION." + name, version);
    }

    @Override
    public String getFileContent(String name) {
        java.io.File file = new java.io.File(new java.io.File(atws.shared.app.AppUtils.getContext().getFilesDir(), "webapps"), name);
        return getFileVersion(name) != null && file.exists() ? android.net.Uri.fromFile(file).toString() : null;
    }

    @Override
    public String getFileVersion(String name) {
        return getStorage().getString("FILE_VERSION." + name, null);
    }

    @Override
    public String fileVersion(String name) {
        return getFileVersion(name);
    }

    @Override
    public void storeFile(String name, String version, String content) {
        saveFile(name, version, content);
    }

    @Override
    public String getSubscription(String exchange, String symbol) {
        return getStorage().getString("STUDY_SUBSCRIPTION." + exchange + "." + symbol, null);
    }

    @Override
    public String loadFile(String name) {
        java.io.File file = new java.io.File(new java.io.File(atws.shared.app.AppUtils.getContext().getFilesDir(), "webapps"), name);
        if (getFileVersion(name) == null || !file.exists()) {
            return null;
        }
        try {
            return new String(java.nio.file.Files.readAllBytes(file.toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            utils.Logger.error("Could not read " + name + ": " + e);
            return null;
        }
    }
}
