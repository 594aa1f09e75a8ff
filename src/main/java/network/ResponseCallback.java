package network;

import command.TimeoutCommand;
import messages.FeaturesMessage;
import messages.fix.FixTags;

/**
 * The reply to a request with a timeout. A reply whose SUCCESS flag is false is an error reply;
 * its error text reaches onError. A request that gets no reply in time ends in onTimeout.
 */
public abstract class ResponseCallback implements TimeoutCommand {

    @Override
    public void onMessage(FeaturesMessage message) {
        if (FixTags.SUCCESS.has(message.getFields()) && !FixTags.SUCCESS.get(message.getFields())) {
            onErrorResponse(FixTags.ERROR_TEXT.get(message.getFields()), message);
        } else {
            onResponse(message);
        }
    }

    protected abstract void onResponse(FeaturesMessage message);

    protected void onErrorResponse(String text, FeaturesMessage errorMessage) {
        onError(text);
    }

    protected abstract void onError(String message);

    @Override
    public void onTimeout() {
        onError("timeout");
    }
}
