package com.connection.auth2;

import com.connection.connect.TstParams;

/**
 * The server asks for the tokens of a token (TST) login; the app delivers those the user unlocked.
 */
public abstract class TstAuthRequest {

    private final TstParams m_params;

    protected TstAuthRequest(TstParams params) {
        m_params = params;
    }

    public TstParams getParams() {
        return m_params;
    }

    public abstract void deliver(AuthTokenList tokens);
}
