package com.connection.connect;

/**
 * What a token (TST) login asks the device for: the port of the token service, the key id and the token.
 */
public class TstParams {

    private final int m_port;
    private final String m_keyId;
    private final String m_token;

    public TstParams(int port, String keyId, String token) {
        m_port = port;
        m_keyId = keyId;
        m_token = token;
    }

    public int getPort() {
        return m_port;
    }

    public String getKeyId() {
        return m_keyId;
    }

    public String getToken() {
        return m_token;
    }
}
