package app.order.rules;

import messages.FeaturesMessage;
import messages.FixMessageBuffer;

/**
 * An order status message and the fields of it that registered order entries read.
 */
public class OrderUpdate extends FixMessageBuffer {
    public OrderUpdate(FeaturesMessage message) {
        super(message.getType());
    }
}
