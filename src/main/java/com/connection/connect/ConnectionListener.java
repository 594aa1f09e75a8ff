package com.connection.connect;

import com.connection.util.ConnectionFailure;

/**
 * Events of a connection.
 */
public interface ConnectionListener {

    void onConnected(long connectionId, boolean isFrontend);

    void onSecureConnect();

    void onRedirect(String server);

    void onSecureConnectError(ConnectionFailure failure);

    void onLog(String text);

    void onRedirectionFailed();

    void onDisconnected(ConnectionException error, Connection connection);

    default void onError(ConnectionFailure failure) {
        onSecureConnectError(failure);
    }
}
