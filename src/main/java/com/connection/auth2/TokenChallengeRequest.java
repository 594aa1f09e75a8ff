package com.connection.auth2;

import java.util.ArrayList;
import java.util.List;

/**
 * A challenge that asks the user to choose one of the second-factor tokens it names.
 */
public abstract class TokenChallengeRequest extends StringChallengeRequest {

    private final List<AuthToken> m_tokens;

    protected TokenChallengeRequest(String context, List<AuthToken> tokens) {
        super(context);
        m_tokens = new ArrayList<AuthToken>(tokens);
    }

    @Override
    public List<AuthToken> getSecondFactorTokens() {
        return m_tokens;
    }
}
