package account2;

import common.ObjectList;

/**
 * Receives inbound data either as an ObjectList or as plain text.
 */
public interface MessageHandler {
    void handleMessage(ObjectList data);
    void handleText(String data);
}
