package com.connection.connect;

import com.connection.util.ConnectionFailure;

import login.ResponseSink;

/**
 * The credentials of a login with the server's answer to them: the failure, when the login failed,
 * and whether a retry can mend it.
 */
public class ConnectResponse extends ResponseSink {

    private final ConnectionFailure m_failure;
    private final boolean m_fatal;

    public ConnectResponse(String user, String password, ConnectionFailure failure, boolean fatal) {
        super(user, password);
        m_failure = failure;
        m_fatal = fatal;
    }

    public ConnectionFailure getFailure() {
        return m_failure;
    }

    public boolean isFatal() {
        return m_fatal;
    }
}
