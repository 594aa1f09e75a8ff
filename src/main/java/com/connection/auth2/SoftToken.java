package com.connection.auth2;

/**
 * A soft token kept on this device; marked when the server is to learn of it again.
 */
public class SoftToken {

    private final String m_name;
    private boolean m_publish;

    public SoftToken(String name) {
        m_name = name;
    }

    public void markForPublishing() {
        m_publish = true;
    }

    public boolean isMarkedForPublishing() {
        return m_publish;
    }

    @Override
    public String toString() {
        return "SoftToken[" + m_name + (m_publish ? ", publish" : "") + "]";
    }
}
