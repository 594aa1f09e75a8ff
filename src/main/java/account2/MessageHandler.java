/*
 * Receives incoming data either as an ObjectList or as plain text.
 */
package account2;

import utils.ObjectList;

public interface MessageHandler {
    void handleMessage(ObjectList data);
    void handleText(String data);
}
