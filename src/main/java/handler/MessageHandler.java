package handler;

import command.Command;
import messages.FeaturesMessage;
import messages.fix.FixTags;

/**
 * Receives the replies to a request. By default a reply with error text goes to onErrorText and
 * any other reply to onOrderMessage.
 */
public abstract class MessageHandler implements Command {

    @Override
    public void onMessage(FeaturesMessage message) {
        String error = FixTags.ERROR_TEXT.get(message.getFields());
        if (error != null) {
            onErrorText(error);
        } else {
            onOrderMessage(message);
        }
    }

    protected void onOrderMessage(FeaturesMessage message) {
    }

    protected void onErrorText(String text) {
    }

    /**
     * Called when no more replies come.
     */
    public void onFinished() {
    }
}
