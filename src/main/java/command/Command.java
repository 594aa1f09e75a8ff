package command;

import messages.FeaturesMessage;

/**
 * Takes the server's reply to a request, by its request id.
 */
public interface Command {
    void onMessage(FeaturesMessage message);
}
