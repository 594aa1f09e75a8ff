package orders.preview;

import messages.FeaturesMessage;
import orders.listener.OrderPreviewRequest;

/**
 * An order preview as the order entry form's preview panel shows it.
 */
public class PreviewResponse {

    /**
     * The preview's values: the server's reply to an order preview request.
     */
    public static class Data extends OrderPreviewRequest.OrderPreviewResponse {
        public Data() {
        }

        public Data(FeaturesMessage message) {
            super(message);
        }
    }
}
