package atws.shared.app;

import messages.Messages;

import text.MessageLookup;

/**
 * The core's message texts from the app's message table (text.MessageLookup).
 */
public class MessagesProvider implements Messages.Provider {

    @Override
    public String getText(String key) {
        return MessageLookup.getMessage(key);
    }
}
