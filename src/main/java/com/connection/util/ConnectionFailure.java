package com.connection.util;

/**
 * Why a connection or login failed: a code and the text shown to the user.
 */
public class ConnectionFailure {

    private final int m_code;
    private final String m_description;
    private final boolean m_visible;

    public ConnectionFailure(int code, String description, boolean visible) {
        m_code = code;
        m_description = description;
        m_visible = visible;
    }

    public ConnectionFailure(int code, String description) {
        this(code, description, true);
    }

    public ConnectionFailure(String description) {
        this(100, description, true);
    }

    public int getCode() {
        return m_code;
    }

    public String getDescription() {
        return m_description;
    }

    public String getExtraMessage() {
        return null;
    }

    public boolean isVisible() {
        return m_visible;
    }

    /**
     * The text shown to the user.
     */
    public String getMessage() {
        return m_description;
    }

    /**
     * A failure the user is shown (and may log in again after).
     */
    public boolean isRetryable() {
        return isVisible();
    }

    @Override
    public String toString() {
        return "ConnectionFailure[" + m_code + ": " + m_description + "]";
    }
}
