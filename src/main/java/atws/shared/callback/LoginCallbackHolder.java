package atws.shared.callback;

import atws.shared.app.LoginListener;

/**
 * Holds the app's login listener (its login controller), which the session's login reports to.
 */
public class LoginCallbackHolder {

    private static volatile LoginListener s_listener;

    private final LoginListener m_listener;

    public LoginCallbackHolder(LoginListener listener) {
        m_listener = listener;
        s_listener = listener;
    }

    public LoginListener getLoginListener() {
        return m_listener;
    }

    public static LoginListener getListener() {
        return s_listener;
    }
}
