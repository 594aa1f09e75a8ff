/*
 * Holds nested message buffers in the order they are added.
 */
package account;

import messages.FixMessageBuffer;
import messages.fix.TextTag;
import utils.ObjectList;

/**
 * Message that holds a list of nested messages.
 */
public class MessageList extends FixMessageBuffer {

    private final ObjectList items = new ObjectList();

    public MessageList() {
        super("");
    }

    public ObjectList getItems() {
        return items;
    }

    public void addItem(FixMessageBuffer m) {
        items.addElement(m);
    }

    public String getFirstText() {
        // Needs at least one tag, and the first tag must be a TextTag, or this throws.
        return ((TextTag) getTags().elementAt(0)).getValue();
    }
}
