package login;

/**
 * The settings a login reply gives the app for the user (kept in the persistent storage): the text the server sent.
 */
public class LoginSettings {
    private final String m_text;

    public LoginSettings(String text) {
        m_text = text;
    }

    @Override
    public String toString() {
        return m_text;
    }
}
