package com.connection.connect;

/**
 * Settings and events of one kind of connection.
 */
public interface ConnectionConfig {

    /**
     * @param customHost "host:port", optionally after "name@"; empty for the target's own address
     */
    ConnectionAddress createAddress(ConnectionTarget target, String customHost, boolean redirected);

    void onConnectionEstablished();

    void onConnectionClosed();

    void setRedirectAddress(String address);

    /**
     * Forgets what the connections learnt (a redirect), as at a logout; a kind that learns nothing keeps all.
     */
    default void reset() {
    }

    /**
     * Time the secure handshake may take, in ms.
     */
    default long getAuthTimeout() {
        return 30000L;
    }
}
