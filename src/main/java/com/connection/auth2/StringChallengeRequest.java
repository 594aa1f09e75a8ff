package com.connection.auth2;

import com.connection.util.ByteBuffer;

import java.util.Collections;
import java.util.List;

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
     * Answers the challenge.
     */
    public void respond(String response) {
        onResponse(response);
    }

    /**
     * The second factors the user may choose from: none unless the challenge names them (TokenChallengeRequest).
     */
    public List<AuthToken> getSecondFactorTokens() {
        return Collections.emptyList();
    }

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
