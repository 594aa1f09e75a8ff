package messages.tracking;

import ap.SentMessage;

/**
 * Tells the id under which a sent message's replies come, to unsubscribe it later.
 */
public enum MessageTracker {
    INSTANCE;

    public String messageIdFor(SentMessage message) {
        return message != null ? message.getRequestId() : null;
    }
}
