package com.connection.auth2;

import com.connection.util.ByteBuffer;

/**
 * A second-factor challenge shown to the user; the answer typed goes back through onResponse.
 */
public abstract class StringChallengeRequest {

    private final String m_context;

    protected StringChallengeRequest(String context) {
        m_context = context;
    }

    /**
     * The user the challenge is for.
     */
    public String getContext() {
        return m_context;
    }

    public abstract void onResponse(String response);

    /**
     * The session's secret, for a device that answers the challenge itself.
     */
    public ByteBuffer getResponseBuffer() {
        return null;
    }

    protected ByteBuffer computeResponseBuffer(AuthSession session, AuthSession.AuthCallback callback) {
        return session.getSecretKey();
    }
}
