package com.connection.auth2;

/**
 * An authentication method set up on this device: its type, state and the secret it proves
 * the user with in place of the password.
 */
public class AuthMethod {

    private final AuthType m_type;
    private final MethodStatus m_status;
    private final String m_key;

    public AuthMethod(AuthType type, MethodStatus status, String key) {
        m_type = type;
        m_status = status;
        m_key = key;
    }

    public AuthType getType() {
        return m_type;
    }

    public MethodStatus getStatus() {
        return m_status;
    }

    public String getKey() {
        return m_key;
    }

    @Override
    public String toString() {
        return "AuthMethod[" + m_type + ", " + m_status.getState() + "]";
    }
}
