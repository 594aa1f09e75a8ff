package messages;

import com.connection.fix.FixUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import utils.FixGroup;
import utils.Logger;
import utils.StringList;

import messages.fix.FixTag;

/**
 * The fields of a received FIX message, in message order. A tag may come more than once (the
 * values of a repeated group); the single-value getters read its first value, and a number that
 * does not parse reads as absent.
 */
public class FixFields {
    private final List<Integer> tags = new ArrayList<>();
    private final List<String> values = new ArrayList<>();

    public static FixFields parse(String text) {
        final FixFields fields = new FixFields();
        if (Logger.isNotEmpty(text)) {
            FixUtils.parseMessage(text, fields::add);
        }
        return fields;
    }

    public void add(int tag, String value) {
        tags.add(tag);
        values.add(value);
    }

    public int size() {
        return tags.size();
    }

    public boolean isEmpty() {
        return tags.isEmpty();
    }

    public int tagAt(int index) {
        return tags.get(index);
    }

    public String stringAt(int index) {
        return values.get(index);
    }

    public boolean contains(int tag) {
        return tags.contains(tag);
    }

    /** The tags present, in order of first appearance. */
    public Set<Integer> keySet() {
        return new LinkedHashSet<>(tags);
    }

    public String valueAt(Integer tag) {
        return getString(tag);
    }

    public String getString(int tag) {
        int index = tags.indexOf(tag);
        return index < 0 ? null : values.get(index);
    }

    /** Every value of the tag, in message order. */
    public StringList getValues(int tag) {
        StringList list = new StringList();
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i) == tag) {
                list.add(values.get(i));
            }
        }
        return list;
    }

    public FixGroup group(int tag) {
        return getValues(tag);
    }

    public FixGroup getGroup(int tag) {
        return getValues(tag);
    }

    public Integer getInteger(int tag) {
        String s = getString(tag);
        try {
            return Logger.isEmpty(s) ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            Logger.warning("FixFields: not an integer in " + tag + "=" + s);
            return null;
        }
    }

    /** The value as int; an absent value is unset (Integer.MAX_VALUE). */
    public int getInt(int tag) {
        Integer value = getInteger(tag);
        return value != null ? value : Integer.MAX_VALUE;
    }

    public Long getLong(int tag) {
        String s = getString(tag);
        try {
            return Logger.isEmpty(s) ? null : Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            Logger.warning("FixFields: not a long in " + tag + "=" + s);
            return null;
        }
    }

    public Double getDouble(int tag) {
        String s = getString(tag);
        try {
            return Logger.isEmpty(s) ? null : Double.valueOf(s.trim());
        } catch (NumberFormatException e) {
            Logger.warning("FixFields: not a number in " + tag + "=" + s);
            return null;
        }
    }

    public boolean getBoolean(int tag) {
        return FixTag.parseBoolean(getString(tag));
    }

    public char getChar(int tag) {
        String s = getString(tag);
        return Logger.isEmpty(s) ? 0 : s.charAt(0);
    }

    /** The first of the tags from..to that the message holds. */
    private int firstInRange(int from, int to) {
        for (int i = 0; i < tags.size(); i++) {
            if (tags.get(i) >= from && tags.get(i) <= to) {
                return tags.get(i);
            }
        }
        return -1;
    }

    public String getStringRange(int from, int to) {
        return getString(firstInRange(from, to));
    }

    public Integer getIntegerRange(int from, int to) {
        return getInteger(firstInRange(from, to));
    }

    public Double getDoubleRange(int from, int to) {
        return getDouble(firstInRange(from, to));
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < tags.size(); i++) {
            sb.append(tags.get(i)).append('=').append(values.get(i)).append(' ');
        }
        return sb.toString().trim();
    }
}
