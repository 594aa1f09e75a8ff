package utils;

/**
 * A list of texts: the values of a repeated FIX field, or the parts of a split text.
 */
public class FixGroup extends ObjectList {
    public FixGroup() {
    }

    public FixGroup(String[] items) {
        super(items);
    }

    @Override
    public String get(int index) {
        return (String) super.get(index);
    }

    public String getString(int index) {
        return get(index);
    }

    public String valueAt(int index) {
        return get(index);
    }

    public String[] toStringArray() {
        return (String[]) toArray(new String[size()]);
    }
}
