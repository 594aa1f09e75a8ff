/*
 * Turns each features message into an AccountList for the listener and passes request errors
 * through unchanged.
 */
package account;

import handlers.FeaturesHandler;
import messages.FeaturesMessage;

/**
 * Forwards FeaturesMessage for client application to process.
 */

public class MessageForwarder extends FeaturesHandler {

    private final AccountListListener listener;

    public MessageForwarder(AccountListListener l) {
        listener = l;
    }

    @Override
    protected void onFeatures(final FeaturesMessage m) {
        listener.onAccountList(new AccountList(m));
    }

    @Override
    protected void onError(final String requestId) {
        listener.onError(requestId);
    }
}
