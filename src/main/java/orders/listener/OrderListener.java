/*
 * Receives an order preview's outcome: a parsed response, an error text or a warning text.
 */
package orders.listener;

import orders.listener.OrderPreviewRequest.OrderPreviewResponse;

public interface OrderListener {
    void onPreview(OrderPreviewResponse response);

    void onError(String errorMessage);

    void onWarning(String warningMessage);
}
