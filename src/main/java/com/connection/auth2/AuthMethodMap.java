package com.connection.auth2;

import java.util.HashMap;

/**
 * The authentication methods set up on this device, by type.
 */
public class AuthMethodMap extends HashMap<AuthType, AuthMethod> {

    public AuthMethod findByType(AuthType type) {
        return get(type);
    }

    public AuthMethod getTstMethod() {
        return get(AuthType.TST_TOKEN);
    }

    public AuthMethod getPstMethod() {
        return get(AuthType.TST_PIN_TOKEN);
    }

    public AuthMethod getStMethod() {
        return get(AuthType.SOFT_TOKEN);
    }
}
