package login;

/**
 * The key the login's kept values (the users' second factor choices) are written for: the app's settings.
 */
public final class LoginKeys {

    public static final String USER_TOKENS = "USER_TOKENS";

    private LoginKeys() {
    }

    public static String getKey() {
        return USER_TOKENS;
    }
}
