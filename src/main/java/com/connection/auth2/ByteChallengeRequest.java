package com.connection.auth2;

/**
 * A challenge given as bytes, such as the grid of a code card.
 */
public abstract class ByteChallengeRequest extends StringChallengeRequest {

    protected ByteChallengeRequest(String context) {
        super(context);
    }

    public abstract byte[] getChallenge();

    public byte[] getChallengeBytes() {
        return getChallenge();
    }
}
