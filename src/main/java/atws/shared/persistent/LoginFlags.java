package atws.shared.persistent;

/**
 * What the login form asks for, kept in the app settings: a password with the user name (on by
 * default), credentials at all (a demo login needs none), user names of the strict character set
 * only, the demo login offered.
 */
public class LoginFlags {

    private static boolean flag(String key, boolean defValue) {
        AppPersistentSettings settings = AppPersistentSettings.instance;
        return settings != null ? settings.getBoolean(key, defValue) : defValue;
    }

    public static boolean isPasswordRequired() {
        return flag("LOGIN_PASSWORD_REQUIRED", true);
    }

    public static boolean isCredentialsRequired() {
        return flag("LOGIN_CREDENTIALS_REQUIRED", true);
    }

    public static boolean isStrictCharset() {
        return flag("LOGIN_STRICT_CHARSET", false);
    }

    public static boolean isDemoAvailable() {
        return flag("LOGIN_DEMO_AVAILABLE", false);
    }
}
