package com.connection.auth2;

import login.LoginCredentials;

/**
 * Credentials of a login that goes by the tokens the client holds (a session restored with them) rather than by a
 * password. It names no second factor token of its own.
 */
public class AuthTokenSource extends LoginCredentials {

    private final TokenMap m_tokens;

    public AuthTokenSource(TokenMap tokens) {
        super(null, null, false);
        m_tokens = tokens;
    }

    public TokenMap getTokens() {
        return m_tokens;
    }
}
