package messages;

import utils.ObjectList;

/**
 * Splits a message's text into groups of TagValue where the criteria says a group starts.
 */
public class TagGrouper {
    public interface Criteria {
        /** Whether a field with this tag starts a new group. */
        boolean accept(int key);
    }

    public static ObjectList group(Criteria criteria, String text, boolean withLeading) {
        return MessageParser.group(criteria, text, withLeading);
    }
}
