package com.connection.auth2;

/**
 * A login token of one user, with the kind of token it is (its owner).
 */
public class TokenEntry {

    private final String m_userName;
    private final TokenData m_tokenData;
    private final AuthType m_owner;

    public TokenEntry(String userName, TokenData tokenData, AuthType owner) {
        m_userName = userName;
        m_tokenData = tokenData;
        m_owner = owner;
    }

    public String getUserName() {
        return m_userName;
    }

    public TokenData getTokenData() {
        return m_tokenData;
    }

    public AuthType getOwner() {
        return m_owner;
    }
}
