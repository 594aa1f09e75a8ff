package connection;

import messages.FeaturesMessage;

import utils.Logger;

/**
 * Replies of the kinds R, O and L, which go to no command.
 */
public class PendingReplies {

    public void onReply(FeaturesMessage message, String subType, String requestId) {
        Logger.log("reply " + subType + " for request " + requestId + ": " + message.toLogString(), true);
    }
}
