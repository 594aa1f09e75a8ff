package command;

import messages.FeaturesMessage;
import messages.fix.FixTags;

/**
 * A command whose reply is a response, or an error when it carries error text; no reply in time
 * is a failure.
 */
public abstract class BaseCommand implements TimeoutCommand {

    @Override
    public void onMessage(FeaturesMessage message) {
        String error = FixTags.ERROR_TEXT.get(message.getFields());
        if (error != null) {
            onError(error, message);
        } else {
            onResponse(message);
        }
    }

    @Override
    public void onTimeout() {
        onFail("no reply in time");
    }

    protected abstract void onResponse(FeaturesMessage message);

    protected abstract void onError(String error, FeaturesMessage message);

    protected abstract void onFail(String message);
}
