package messages;

import utils.FixGroup;

/**
 * Reads a message's text: all its fields, or its groups starting at one tag as FixFields.
 */
public class FixUtils {
    public static FixFields parseFields(String text) {
        return FixFields.parse(text);
    }

    public static FixGroup parseGroups(int tag, String text) {
        FixGroup groups = new FixGroup();
        groups.addAll(MessageParser.parse(new int[] {tag}, text));
        return groups;
    }
}
