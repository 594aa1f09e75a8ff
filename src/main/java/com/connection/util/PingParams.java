package com.connection.util;

/**
 * What a ping request asks the server to echo: an id and the time it was sent.
 */
public class PingParams {

    private final String m_id;
    private final long m_sentTime;

    public PingParams(String id, long sentTime) {
        m_id = id;
        m_sentTime = sentTime;
    }

    public String getId() {
        return m_id;
    }

    public long getSentTime() {
        return m_sentTime;
    }
}
