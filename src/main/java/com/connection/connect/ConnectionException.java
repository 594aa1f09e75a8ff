package com.connection.connect;

/**
 * Why a connection ended; code 20 means stopped on purpose, 21 carries an address to go to.
 */
public class ConnectionException extends Exception {

    private final ConnectionAddress m_address;
    private final String m_description;
    private final int m_errorCode;
    private final boolean m_fatal;
    private final boolean m_visible;

    public ConnectionException(ConnectionAddress address, String message, String description, int errorCode, boolean fatal, boolean visible) {
        super(message);
        m_address = address;
        m_description = description;
        m_errorCode = errorCode;
        m_fatal = fatal;
        m_visible = visible;
    }

    public ConnectionAddress getAddress() {
        return m_address;
    }

    public String getDescription() {
        return m_description;
    }

    public int getErrorCode() {
        return m_errorCode;
    }

    public boolean isFatal() {
        return m_fatal;
    }

    public boolean isVisible() {
        return m_visible;
    }

    @Override
    public String toString() {
        return "ConnectionException[" + m_errorCode + ": " + getMessage() + " " + m_address + "]";
    }
}
