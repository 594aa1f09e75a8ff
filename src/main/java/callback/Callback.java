package callback;

import command.Command;
import messages.FeaturesMessage;
import messages.fix.FixTags;

/**
 * Takes the reply to a request: a response, or the error text it carries.
 */
public abstract class Callback implements Command {

    @Override
    public void onMessage(FeaturesMessage message) {
        String error = FixTags.ERROR_TEXT.get(message.getFields());
        if (error != null) {
            onError(error);
        } else {
            onResponse(message);
        }
    }

    public abstract void onResponse(FeaturesMessage message);

    protected abstract void onError(String error);
}
