package loader;

import messages.FeaturesMessage;
import messages.fix.FixTags;

/**
 * A reply handler for loaded data: an error text goes to onText, a reply with a sub type to
 * onTypedData, any other to onData.
 */
public abstract class ResponseHandler extends handlers.MessageHandler {
    @Override
    protected void onMessage(FeaturesMessage message) {
        String type = FixTags.SUB_TYPE.get(message.getFields());
        if (type != null) {
            onTypedData(type, message);
        } else {
            onData(message);
        }
    }

    @Override
    protected void onError(String error) {
        onText(error);
    }

    protected void onText(String text) {
    }

    protected void onTypedData(String type, FeaturesMessage message) {
    }

    protected void onData(FeaturesMessage message) {
    }
}
