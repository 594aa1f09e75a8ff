package com.connection.auth2;

import java.util.ArrayList;

/**
 * The tokens a login may use, one entry each.
 */
public class TokenMap extends ArrayList<TokenEntry> {

    public TokenMap() {
    }

    public TokenMap(TokenEntry entry) {
        addToken(entry);
    }

    public void addToken(TokenEntry entry) {
        add(entry);
    }

    /**
     * Each token holds valid data.
     */
    public boolean isComplete() {
        for (TokenEntry entry : this) {
            if (entry.getTokenData() == null || entry.getTokenData().isInvalid()) {
                return false;
            }
        }
        return true;
    }

    public void clearTokens() {
        clear();
    }
}
