package control.orders.model;

import orders.OrderData;

/**
 * Makes the table's row of an order (the screens' own row type) for an orders model.
 */
public interface OrderRowFactory {
    OrderRow createOrderRow(OrderData data, OrderRow parent);
}
