package callback;

import command.Command;
import messages.FeaturesMessage;
import messages.fix.FixTags;

/**
 * Takes the reply to a request: the response, or the error text that it carries.
 */
public abstract class ResponseCallback {

    protected abstract void onMessage(FeaturesMessage response);

    protected abstract void onError(String errorText);

    /**
     * The command that hands the server's reply to this callback.
     */
    public Command command() {
        return new Command() {
            @Override
            public void onMessage(FeaturesMessage message) {
                String error = FixTags.ERROR_TEXT.get(message.getFields());
                if (error != null) {
                    onError(error);
                } else {
                    ResponseCallback.this.onMessage(message);
                }
            }
        };
    }
}
