package com.connection.auth2;

import com.connection.util.ByteBuffer;

import java.util.List;

/**
 * Offers the second factors to choose from; the choice comes back through onSelected.
 */
public abstract class TokenSelection {

    private final List<AuthToken> m_tokens;

    protected TokenSelection(List<AuthToken> tokens) {
        m_tokens = tokens;
    }

    public List<AuthToken> getTokens() {
        return m_tokens;
    }

    public abstract void onSelected(AuthToken token);

    public abstract void onUnexpected(String defOption);

    public abstract ByteBuffer getKey();
}
