package com.connection.auth2;

/**
 * The state of a login connection.
 */
public class ConnectionStatus {

    /**
     * Hears changes of the state.
     */
    public interface Listener {
    }
}
