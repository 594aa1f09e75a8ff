package login;

/**
 * A user name and password as a login screen took them (the password null when none is asked for).
 */
public class Credentials {

    private final String m_username;
    private final String m_password;

    public Credentials(String username, String password) {
        m_username = username;
        m_password = password;
    }

    public String getUsername() {
        return m_username;
    }

    public String getPassword() {
        return m_password;
    }
}
