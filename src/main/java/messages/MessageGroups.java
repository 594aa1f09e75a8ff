package messages;

import utils.ObjectList;

/**
 * Groups of a message's text that start at any of the given tags: as FixFields (find) or as lists
 * of fields (group).
 */
public class MessageGroups {
    public static ObjectList find(int[] tags, String text) {
        return MessageParser.parse(tags, text);
    }

    public static ObjectList group(int[] tags, String text, boolean withLeading) {
        return MessageParser.parseGroups(tags, text, withLeading);
    }
}
