package com.connection.auth2;

/**
 * A challenge with a verifier, answered from a device or by SMS.
 */
public abstract class ExtendedChallengeRequest extends StringChallengeRequest {

    protected ExtendedChallengeRequest(String context) {
        super(context);
    }

    public abstract String getChallenge();

    public abstract String getVerifier();

    public abstract int getSmsType();
}
