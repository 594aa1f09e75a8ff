package login;

import com.connection.auth2.TokenEntry;
import com.connection.auth2.TokenMap;
import com.connection.connect.ConnectionParams;

/**
 * What a user logs in with: the user name, the password (none for a token login), the tokens and the login's id.
 * TYPE_DEMO and TYPE_SPECIAL stand for the demo and the special (no user) logins.
 */
public class LoginData implements ConnectionParams {

    public static final LoginData TYPE_DEMO = new LoginData("demo", null, new TokenMap(), null, true);
    public static final LoginData TYPE_SPECIAL = new LoginData("", null, new TokenMap(), null, false);

    private volatile String m_userName;
    private final String m_password;
    private final TokenMap m_tokenMap;
    private final String m_loginId;
    private final boolean m_demo;

    public LoginData(String userName, String password, TokenMap tokenMap, String loginId) {
        this(userName, password, tokenMap, loginId, false);
    }

    private LoginData(String userName, String password, TokenMap tokenMap, String loginId, boolean demo) {
        m_userName = userName;
        m_password = password;
        m_tokenMap = tokenMap != null ? tokenMap : new TokenMap();
        m_loginId = loginId;
        m_demo = demo;
    }

    public static boolean isDemoType(LoginData data) {
        return data != null && data.m_demo;
    }

    public String getUserName() {
        return m_userName;
    }

    public void setUserName(String userName) {
        m_userName = userName;
    }

    /**
     * The user the login names first (a paper user is logged in through it).
     */
    public String getPrimaryUser() {
        return m_userName;
    }

    public String getPassword() {
        return m_password;
    }

    public TokenMap getTokenMap() {
        return m_tokenMap;
    }

    /**
     * The first token of the login, null when it has none.
     */
    public TokenEntry getTokenEntry() {
        return m_tokenMap.isEmpty() ? null : m_tokenMap.get(0);
    }

    public String getLoginId() {
        return m_loginId;
    }

    /**
     * The login's e-mail, on-demand account and settings come with the login reply; this server's gives none.
     */
    public String getEmail() {
        return null;
    }

    public boolean isOnDemand() {
        return false;
    }

    public LoginSettings getLoginSettings() {
        return null;
    }

    @Override
    public String toString() {
        return "LoginData[" + m_userName + (m_demo ? " demo" : "") + " tokens=" + m_tokenMap.size() + "]";
    }
}
