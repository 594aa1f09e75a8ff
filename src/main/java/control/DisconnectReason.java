package control;

/**
 * Why the app ends the session with the server.
 */
public enum DisconnectReason {
    AUTO_LOGOUT
}
