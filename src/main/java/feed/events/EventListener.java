package feed.events;

import utils.ObjectList;

/**
 * Callbacks for parsed events and for errors.
 *
 * @see handlers.MessageHandler
 * @see EventDispatcher
 */
public interface EventListener {

    /**
     * Holds EventRecord instances, one per parsed group.
     */
    void onEvents(ObjectList events);

    void onError(String error);
}
