package com.connection.auth2;

/**
 * The bytes of a login token and where they came from.
 */
public class TokenData {

    public enum Source {
        PC_READY
    }

    private final byte[] m_payload;
    private final Source m_source;

    public TokenData(byte[] payload, Source source) {
        m_payload = payload;
        m_source = source;
    }

    public byte[] getPayload() {
        return m_payload;
    }

    public Source getSource() {
        return m_source;
    }

    /**
     * A token without bytes cannot log in.
     */
    public boolean isInvalid() {
        return m_payload == null || m_payload.length == 0;
    }
}
