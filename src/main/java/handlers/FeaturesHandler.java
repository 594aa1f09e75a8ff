package handlers;

import messages.FeaturesMessage;

/**
 * A reply handler that takes the reply in onFeatures.
 */
public abstract class FeaturesHandler extends MessageHandler {
    @Override
    protected void onMessage(FeaturesMessage message) {
        onFeatures(message);
    }

    protected abstract void onFeatures(FeaturesMessage message);
}
