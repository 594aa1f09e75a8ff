package app.order.rules;

import java.util.ArrayList;

/**
 * The order types of a rules reply, in the order given.
 */
public class OrderTypeCollection extends ArrayList<OrderTypeItem> {

    /**
     * @return the item with that key, or null
     */
    public OrderTypeItem find(String key) {
        for (OrderTypeItem item : this) {
            if (item.getKey().equals(key)) {
                return item;
            }
        }
        return null;
    }
}
