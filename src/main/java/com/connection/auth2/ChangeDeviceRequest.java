package com.connection.auth2;

/**
 * The second factor asked for again on another device ("Use a different IB Key"): the challenge of the login
 * handed on, its answer going to that challenge.
 */
public class ChangeDeviceRequest extends TokenChallengeRequest {

    private final StringChallengeRequest m_challenge;

    public ChangeDeviceRequest(StringChallengeRequest challenge) {
        super(challenge.getContext(), challenge.getSecondFactorTokens());
        m_challenge = challenge;
    }

    @Override
    public void onResponse(String response) {
        m_challenge.respond(response);
    }
}
