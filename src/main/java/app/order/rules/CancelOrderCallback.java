package app.order.rules;

/**
 * Told the outcome of an order cancel request.
 */
public interface CancelOrderCallback {
    void onSuccess(CancelOrderResult result);

    void onError(String error);
}
