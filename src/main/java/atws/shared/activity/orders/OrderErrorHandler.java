package atws.shared.activity.orders;

import messages.FeaturesMessage;
import messages.fix.FixTags;
import network.ResponseCallback;
import utils.Logger;

/**
 * The reply to an order sent from an order page: the order's id (IDENTIFIER) goes to the page, a
 * refusal's text (or a request that could not be built) is shown on it.
 */
public class OrderErrorHandler extends ResponseCallback {
    private final OrderSubscriptionBase m_subscription;

    public OrderErrorHandler(OrderSubscriptionBase subscription) {
        m_subscription = subscription;
    }

    @Override
    protected void onResponse(FeaturesMessage message) {
        String id = FixTags.IDENTIFIER.get(message.getFields());
        Long orderId = null;
        try {
            orderId = id != null ? Long.valueOf(id) : null;
        } catch (NumberFormatException e) {
            Logger.err("Order reply with id '" + id + "'", e);
        }
        m_subscription.onOrderSent(orderId);
    }

    @Override
    public void onError(String message) {
        m_subscription.onOrderFailed(message);
    }
}
