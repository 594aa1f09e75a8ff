package control.orders.model;

import java.util.List;

/**
 * Told when the orders of an orders model change.
 */
public interface OrdersModelListener {
    /**
     * @param rows the model's rows now, in the order the server listed them first
     */
    void onOrdersChanged(List<OrderRow> rows);
}
