package handlers;

import messages.FeaturesMessage;

/**
 * A reply handler that takes the reply in onResponse (by default handleResponse).
 */
public abstract class ResponseHandler extends MessageHandler {
    @Override
    protected void onMessage(FeaturesMessage message) {
        onResponse(message);
    }

    public void onResponse(FeaturesMessage message) {
        handleResponse(message);
    }

    protected void handleResponse(FeaturesMessage message) {
    }
}
