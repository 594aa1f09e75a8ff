package atws.shared.persistent;

import login.LoginSettings;

/**
 * Settings kept for the logged in user; enabled once that user's storage exists.
 */
public interface UserSettings {
    boolean isEnabled();

    /**
     * Keeps the settings the login reply gave.
     */
    void setLoginSettings(LoginSettings settings);
}
