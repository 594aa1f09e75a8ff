package messaging;

/**
 * Handles the key-value messages of the session.
 */
public interface MessageHandler {
    void onMessage(KeyValueMessage message);
}
