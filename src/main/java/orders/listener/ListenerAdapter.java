/*
 * Forwards order preview replies to an OrderListener: normal and error replies both become an
 * OrderPreviewResponse for onPreview, failures go to onError, and timeouts to onWarning with a
 * localized text.
 */
package orders.listener;

import i18n.MessageLookup;
import messages.FeaturesMessage;
import network.ResponseCallback;
import orders.listener.OrderPreviewRequest.OrderPreviewResponse;

public class ListenerAdapter extends ResponseCallback {

    private final OrderListener listener;

    public ListenerAdapter(OrderListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onResponse(FeaturesMessage msg) {

        OrderPreviewResponse result = new OrderPreviewResponse(msg);
        listener.onPreview(result);

    }

    @Override
    protected void onErrorResponse(String text, FeaturesMessage errorMsg) {
        // The base handling runs first, then the error message is parsed like a reply so its
        // comments and errors still reach the listener.
        super.onErrorResponse(text, errorMsg);
        onResponse(errorMsg);
    }

    @Override
    protected void onError(String msg) {
        listener.onError(msg);
    }

    @Override
    public void onTimeout() {
        listener.onWarning(MessageLookup.getString(MessageLookup.REQUEST_TIMEOUT));
    }
}
