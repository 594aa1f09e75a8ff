package login;

import com.connection.auth2.AuthToken;

/**
 * What a user logs in with: the user name (an e-mail for the demo), the password (null when none is asked for),
 * whether the paper account is wanted, and the second factor's token when the login goes by one.
 */
public class LoginCredentials extends Credentials {

    private boolean m_paperMode;

    public LoginCredentials(String userName, String password, boolean paperMode) {
        super(userName, password);
        m_paperMode = paperMode;
    }

    public String getUserName() {
        return getUsername();
    }

    public boolean isPaperMode() {
        return m_paperMode;
    }

    public void setPaperMode(boolean paperMode) {
        m_paperMode = paperMode;
    }

    /**
     * The token the login goes by; none for a user name and password.
     */
    public AuthToken getToken() {
        return null;
    }
}
