package com.connection.auth2;

/**
 * The status of an authentication in progress, as the login screens follow it.
 */
public class AuthStatusHandler {

    /**
     * Told the authentication's status.
     */
    public interface AuthStatusListener {
        void onAuthStatus(String status);
    }
}
