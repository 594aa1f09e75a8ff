package auth.session;

import login.LoginParams;

/**
 * What the login of the session brought: the parameters of the server's login reply.
 */
public class LoginData {

    private final LoginParams m_params;

    public LoginData(LoginParams params) {
        m_params = params;
    }

    public LoginParams getParams() {
        return m_params;
    }
}
