package feed.events;

import handlers.MessageHandler;
import messages.FeaturesMessage;

/**
 * Message handler which parses event messages
 * and passes the results to an {@link EventListener}.
 *
 * @see EventListener
 */
public class EventDispatcher extends MessageHandler {
    /**
     * Gets every batch of parsed events and every error.
     */
    private final EventListener listener;

    public EventDispatcher(EventListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onMessage(FeaturesMessage message) {
        // Each message is parsed whole and delivered in a single onEvents call.
        listener.onEvents(EventMessage.parseEvents(message));
    }

    @Override
    protected void onError(String error) {
        listener.onError(error);
    }
}
