package handlers;

import messages.FeaturesMessage;
import messages.fix.FixTags;

/**
 * Receives the reply to a request: handle passes a reply that carries an error text to onError,
 * any other to onMessage.
 */
public abstract class MessageHandler {
    public void handle(FeaturesMessage message) {
        String error = FixTags.ERROR_TEXT.get(message.getFields());
        if (error != null) {
            onError(error);
        } else {
            onMessage(message);
        }
    }

    protected void onMessage(FeaturesMessage message) {
    }

    protected void onError(String error) {
    }
}
