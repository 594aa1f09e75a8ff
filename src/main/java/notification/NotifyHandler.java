package notification;

import messages.FeaturesMessage;

/**
 * Takes the server's notifications.
 */
public interface NotifyHandler {
    void handle(FeaturesMessage message);
}
