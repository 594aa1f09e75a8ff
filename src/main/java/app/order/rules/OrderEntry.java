/*
 * Holds an order key and a tag lookup, registers itself with OrderRegistry on construction, and
 * forwards id and tag lookups to that source.
 */
package app.order.rules;

import messages.fix.FixTag;
import messages.fix.FixTags;

public class OrderEntry {
    private final String orderKey;
    private final FixTags.TagLookup source;

    public int getId() {
        return source.getId();
    }

    public OrderEntry(String orderKey, FixTags.TagLookup source) {
        this.orderKey = orderKey; this.source = source;
        OrderRegistry.register(this);
    }

    protected FixTag findSource(String key) {
        return source.lookup(key);
    }
}
