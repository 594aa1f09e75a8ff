package com.connection.auth2;

import com.connection.util.ByteBuffer;

/**
 * The key an authentication session agreed on, and the kind of login that made it.
 */
public class SessionKey {

    private final ByteBuffer m_key;
    private final AuthType m_type;

    public SessionKey(ByteBuffer key) {
        this(key, AuthType.NONE);
    }

    public SessionKey(ByteBuffer key, AuthType type) {
        m_key = key;
        m_type = type;
    }

    public ByteBuffer getKey() {
        return m_key;
    }

    public ByteBuffer getValue() {
        return m_key;
    }

    /**
     * The key's bytes; null without a key.
     */
    public byte[] getData() {
        return m_key != null ? m_key.getData() : null;
    }

    public AuthType getType() {
        return m_type;
    }

    /**
     * Only the first hex digits, so logs don't show the key.
     */
    public static String toLogString(ByteBuffer key) {
        if (key == null) {
            return "null";
        }
        String hex = key.toString(16);
        return hex.substring(0, Math.min(4, hex.length())) + "...";
    }
}
