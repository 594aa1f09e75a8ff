/*
 * For a SPRDIDS message, splits the value on commas and stores each id with an empty value in the
 * user's persisted message map, saving after each id; messages with any other key are ignored.
 */
package atws.app;

import utils.Logger;

import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.UserPersistentStorage;

import messaging.KeyValueMessage;
import messaging.MessageHandler;

/**
 * Platform handler, which stores the ids listed in a SPRDIDS
 * "suppressed response message ids" message.
 */
public class SuppressedMessageHandler implements MessageHandler {

    /**
     * Package-private, so instances are created only within atws.app.
     */
    SuppressedMessageHandler() {
    }

    @Override
    public void onMessage(KeyValueMessage message) {
        if (message.getKey().equals("SPRDIDS")) {
            String[] mids = message.getValue().split(",");
            for (String mid : mids) {
                // When no user storage instance exists, every id is dropped without being stored;
                // "12,34" otherwise adds two entries and saves twice.
                ActivityTracker userState = UserPersistentStorage.getInstance();
                if (userState != null) {
                    userState.getMessages().put(mid, "");
                    userState.saveMessages();
                    Logger.log("suppressed message for id=" + mid, true);
                }
            }
        }
    }
}
