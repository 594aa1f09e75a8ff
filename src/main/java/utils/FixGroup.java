package utils;

/**
 * A group: the values of a repeated FIX field, the parts of a split text, or the field groups
 * of a message.
 */
public class FixGroup extends ObjectList {
    public FixGroup() {
    }

    public FixGroup(String[] items) {
        super(items);
    }

    public String getString(int index) {
        return (String) get(index);
    }

    public String valueAt(int index) {
        return getString(index);
    }

    public String[] toStringArray() {
        return (String[]) toArray(new String[size()]);
    }
}
