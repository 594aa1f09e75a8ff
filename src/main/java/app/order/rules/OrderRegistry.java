package app.order.rules;

import java.util.ArrayList;
import java.util.List;

import messages.FeaturesMessage;

/**
 * The order entries that take their values from order status messages.
 */
public class OrderRegistry {
    private static final List<OrderEntry> s_entries = new ArrayList<OrderEntry>();

    public static synchronized void register(OrderEntry entry) {
        s_entries.add(entry);
    }

    /**
     * Puts into the update the field of each registered entry that the message holds.
     */
    public static synchronized void apply(FeaturesMessage message, OrderUpdate update) {
        for (OrderEntry entry : s_entries) {
            String value = message.get(entry.getId());
            if (value != null) {
                update.set(entry.findSource(value));
            }
        }
    }
}
