package messages;

import com.connection.fix.FixUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import utils.FixGroup;
import utils.ObjectList;

import messages.fix.FixTag;

/**
 * Splits received messages into their repeated groups. A group starts at each field whose tag
 * opens a group and runs to the next such field; the fields before the first one form a group of
 * their own only when asked for (withLeading).
 */
public class MessageParser {
    /** The fields of a message's text, in order. */
    public static List<TagValue> fieldsOf(String text) {
        final List<TagValue> fields = new ArrayList<>();
        if (text != null) {
            FixUtils.parseMessage(text, (tag, value) -> fields.add(new TagValue(tag, value)));
        }
        return fields;
    }

    /** Groups of TagValue (each an ObjectList), split where the criteria accepts a tag. */
    public static ObjectList group(TagGrouper.Criteria starts, String text, boolean withLeading) {
        ObjectList groups = new ObjectList();
        ObjectList current = null;
        for (TagValue field : fieldsOf(text)) {
            if (starts.accept(field.getTag())) {
                current = new ObjectList();
                groups.add(current);
            } else if (current == null && withLeading) {
                current = new ObjectList();
                groups.add(current);
            }
            if (current != null) {
                current.add(field);
            }
        }
        return groups;
    }

    private static TagGrouper.Criteria startsAt(final int[] tags) {
        return key -> {
            for (int tag : tags) {
                if (tag == key) {
                    return true;
                }
            }
            return false;
        };
    }

    /** Groups of TagValue (each an ObjectList) starting at any of the tags. */
    public static ObjectList parseGroups(int[] tags, String text, boolean withLeading) {
        return group(startsAt(tags), text, withLeading);
    }

    /** The groups starting at any of the tags, each as FixFields. */
    public static ObjectList parse(int[] tags, String text) {
        ObjectList groups = parseGroups(tags, text, false);
        ObjectList result = new ObjectList(groups.size());
        for (int i = 0; i < groups.size(); i++) {
            FixFields fields = new FixFields();
            ObjectList group = (ObjectList) groups.get(i);
            for (int j = 0; j < group.size(); j++) {
                TagValue field = (TagValue) group.get(j);
                fields.add(field.getTag(), field.getValue());
            }
            result.add(fields);
        }
        return result;
    }

    /** Each tag of the fields with all its values, in message order. */
    public static Hashtable parse(FixFields fields) {
        Hashtable<Integer, FixGroup> table = new Hashtable<>();
        for (Integer tag : fields.keySet()) {
            table.put(tag, fields.getGroup(tag));
        }
        return table;
    }

    /** The records of a built message, each starting at the tag, as messages of their own. */
    public static ObjectList parse(int tag, FixMessageBuffer buffer) {
        ObjectList records = new ObjectList();
        FixMessageBuffer current = null;
        ObjectList fields = buffer.getFields();
        for (int i = 0; i < fields.size(); i++) {
            FixTag field = (FixTag) fields.get(i);
            if (field.getTagNumber() == tag) {
                current = new FixMessageBuffer("");
                records.add(current);
            }
            if (current != null) {
                current.add(field);
            }
        }
        return records;
    }
}
