package com.connection.auth2;

import java.util.Collections;
import java.util.List;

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

    /**
     * The sub type of the chosen second factor (its flag, as getSmsType): 2 for the challenge and
     * response one is IB Key on this phone (SDSA).
     */
    public int getTokenSubType() {
        return getSmsType();
    }

    /**
     * The names of the second factors the user may choose from.
     */
    public List<String> getTokens() {
        return Collections.emptyList();
    }
}
