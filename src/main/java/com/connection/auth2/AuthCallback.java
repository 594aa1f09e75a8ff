package com.connection.auth2;

import com.connection.connect.ConnectionParams;

/**
 * Receives the tokens asked for (none when the user gave none) for the login of the connection parameters.
 */
public interface AuthCallback {
    void onTokens(TokenMap tokens);

    ConnectionParams getConnectionParams();
}
