package atws.shared.persistent;

import login.LoginSettings;

/**
 * Settings kept for the logged in user; enabled once that user's storage exists.
 */
public interface UserSettings {
    boolean isEnabled();

    /**
     * The logged in user's settings: these.
     */
    default UserSettings getSettings() {
        return this;
    }

    /**
     * Keeps the settings the login reply gave.
     */
    void setLoginSettings(LoginSettings settings);

    /**
     * Keeps a file a web app's channel downloaded (its name, version and content).
     */
    void saveFile(String name, String version, String content);

    /**
     * The address of a kept file (a file: URL), or null when none was downloaded.
     */
    String getFileContent(String name);

    /**
     * The version of a kept file, or null.
     */
    String getFileVersion(String name);

    /**
     * The text of a kept file, or null when none was downloaded.
     */
    String loadFile(String name);

    /**
     * The study subscription kept for a symbol on an exchange, or null.
     */
    String getSubscription(String exchange, String symbol);

    /**
     * Keeps that the paper account's preview notice was accepted; only the logged in user's settings keep it.
     */
    default void setPreviewNoticeAccepted(boolean accepted) {
    }

    /**
     * The credentials kept from the last login that asked to keep them; null when none are.
     */
    default login.LoginCredentials getSavedCredentials() {
        return null;
    }

    /**
     * The kept password of the user; null when none is.
     */
    default String getPassword(String userName) {
        return null;
    }

    /**
     * The order wheel's ad shows on a contract's screen; only the logged in user's settings keep its state.
     */
    default boolean showWheelAd() {
        return false;
    }

    /**
     * The quotes show the extra column the settings choose (an app setting).
     */
    default boolean showExtraColumn() {
        return AppPersistentSettings.INSTANCE != null && AppPersistentSettings.INSTANCE.isExtraColumnEnabled();
    }
}
