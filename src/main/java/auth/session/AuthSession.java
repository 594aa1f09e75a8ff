package auth.session;

import com.connection.auth2.TokenMap;

import login.LoginData;

/**
 * The logged in user's session: the login data it logged in with, and how it authenticated (mode, flags, context,
 * options and extras as the login gave them).
 */
public class AuthSession {
    private final LoginData m_loginData;
    private final int m_authMode;
    private final int m_authFlags;
    private final String m_authContext;
    private final String m_authOptions;
    private final String m_authExtras;

    public AuthSession(LoginData loginData, int authMode, int authFlags, String authContext, String authOptions, String authExtras) {
        m_loginData = loginData;
        m_authMode = authMode;
        m_authFlags = authFlags;
        m_authContext = authContext;
        m_authOptions = authOptions;
        m_authExtras = authExtras;
    }

    public LoginData getLoginData() {
        return m_loginData;
    }

    /**
     * The user's login data (its user name).
     */
    public LoginData getAccount() {
        return m_loginData;
    }

    public void setUserName(String userName) {
        m_loginData.setUserName(userName);
    }

    public int getAuthMode() {
        return m_authMode;
    }

    public int getAuthFlags() {
        return m_authFlags;
    }

    public String getAuthContext() {
        return m_authContext;
    }

    public String getAuthOptions() {
        return m_authOptions;
    }

    public String getAuthExtras() {
        return m_authExtras;
    }

    /**
     * The session goes on with these tokens in place of its own; false when none is complete.
     */
    public boolean authorize(TokenMap tokens) {
        if (tokens.isEmpty() || !tokens.isComplete()) {
            return false;
        }
        TokenMap own = m_loginData.getTokenMap();
        own.clearTokens();
        own.addAll(tokens);
        return true;
    }
}
