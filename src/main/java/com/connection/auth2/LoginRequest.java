package com.connection.auth2;

/**
 * What a login request carries besides the user: its request id, the tokens of a token login
 * and the authentication data being answered.
 */
public class LoginRequest {

    /**
     * The data a signed message carries.
     */
    public interface Payload {
    }

    private final String m_requestId;
    private final String m_token;
    private final byte[] m_authData;

    public LoginRequest(String requestId, String token, byte[] authData) {
        m_requestId = requestId;
        m_token = token;
        m_authData = authData;
    }

    public String getRequestId() {
        return m_requestId;
    }

    public boolean hasAuthToken() {
        return m_token != null;
    }

    public String getAuthToken() {
        return m_token;
    }

    public String getToken() {
        return m_token;
    }

    public boolean hasAltToken() {
        return false;
    }

    public String getAltToken() {
        return null;
    }

    public boolean isTokenAuth() {
        return m_token != null && m_authData != null;
    }

    public byte[] getAuthData() {
        return m_authData;
    }
}
