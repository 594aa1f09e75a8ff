package login;

import com.connection.auth2.AuthTokenList;

/**
 * What the user gave to log in: the credentials, with the second-factor tokens unlocked for it.
 */
public class LoginResult extends ResponseSink {

    private final AuthTokenList m_tokens;

    public LoginResult(String user, String password, AuthTokenList tokens) {
        super(user, password);
        m_tokens = tokens != null ? tokens : new AuthTokenList();
    }

    public AuthTokenList getTokens() {
        return m_tokens;
    }

    /**
     * No result, or one without a user.
     */
    public static boolean isEmptyResult(LoginResult result) {
        return result == null || result.getUser() == null || result.getUser().isEmpty();
    }
}
