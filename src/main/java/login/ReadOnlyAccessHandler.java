package login;

import messages.FeaturesMessage;

/**
 * Takes the server's read-only access key message.
 */
public interface ReadOnlyAccessHandler {
    void process(FeaturesMessage message);
}
