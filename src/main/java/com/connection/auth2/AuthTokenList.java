package com.connection.auth2;

import java.util.ArrayList;

/**
 * The user's second-factor tokens a login may use.
 */
public class AuthTokenList extends ArrayList<AuthToken> {

    public AuthTokenList copy() {
        AuthTokenList copy = new AuthTokenList();
        copy.addAll(this);
        return copy;
    }
}
