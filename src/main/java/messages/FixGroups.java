package messages;

import utils.ObjectList;

/**
 * The groups of a message's text that start at any of the given tags, each as FixFields.
 */
public class FixGroups {
    public static ObjectList parse(int[] types, String text) {
        return MessageParser.parse(types, text);
    }
}
