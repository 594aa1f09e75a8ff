package messages;

import java.util.Iterator;

/**
 * Walks the fields of a message's text in order.
 */
public class TagIterator implements Iterator<TagValue> {
    private final Iterator<TagValue> fields;

    public TagIterator(String text) {
        fields = MessageParser.fieldsOf(text).iterator();
    }

    @Override
    public boolean hasNext() {
        return fields.hasNext();
    }

    @Override
    public TagValue next() {
        return fields.next();
    }
}
