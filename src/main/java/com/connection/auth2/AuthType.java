package com.connection.auth2;

/**
 * The kind of credential a login rests on, with the code the server uses for it.
 */
public enum AuthType {
    NONE(0), SOFT_TOKEN(1), PERM_TOKEN(2), TST_TOKEN(3), TST_PIN_TOKEN(4), K_IN_MEMORY(5), HARD_TOKEN(6);

    private final int m_code;

    AuthType(int code) {
        m_code = code;
    }

    public int getCode() {
        return m_code;
    }

    /**
     * @return the type of the code, NONE for an unknown code
     */
    public static AuthType fromInt(int code) {
        for (AuthType type : values()) {
            if (type.m_code == code) {
                return type;
            }
        }
        return NONE;
    }

    public boolean isSoftToken() {
        return this == SOFT_TOKEN;
    }

    public boolean isHardToken() {
        return this == HARD_TOKEN;
    }

    /**
     * Tokens this client produces itself from the session key.
     */
    public boolean isSupportedToken() {
        return this == TST_TOKEN || this == TST_PIN_TOKEN || this == PERM_TOKEN;
    }

    /**
     * Tokens kept across sessions may be kept under the app's fallback key where the key store
     * fails; the fingerprint and PIN tokens (TST) and the key store's own data may not.
     */
    public boolean allowsFallback() {
        return this == SOFT_TOKEN || this == PERM_TOKEN;
    }
}
