package app.order.rules;

import java.util.Hashtable;

/**
 * Where an order status listener writes what it receives: each update, each error text, changed
 * fields of the order it follows, and the end of the replies.
 */
public interface LineWriter {
    String getKey();

    void write(OrderUpdate update);

    void write(String text);

    void update(Hashtable fields, String key, String value);

    void finish();
}
