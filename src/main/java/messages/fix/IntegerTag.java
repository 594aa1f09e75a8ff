/*
 * Holds a nullable Integer field value. valueToString returns null, instead of throwing, when
 * there is no value.
 */
package messages.fix;

import messages.FixFields;

public class IntegerTag extends FixTag {
    private final Integer value;

    public Integer getValue() {
        return value;
    }

    public IntegerTag(FixTags.Definition definition, Integer val) {
        super(definition);
        value = val;
    }

    @Override
    public void appendTo(StringBuffer text) {
        appendInteger(text, value);
    }

    @Override
    protected String valueToString() {
        return value != null ? value.toString() : null;
    }

    /**
     * Returns a primitive, so whatever getInt does for an absent field decides the result.
     * parseInteger is the variant that can return null.
     */
    public static int parseInt(FixFields fields, int location) {
        return fields.getInt(location);
    }

    public static Integer parseInteger(FixFields fields, int location) {
        return fields.getInteger(location);
    }

    public static Integer parseRange(FixFields fields, int from, int to) {
        return fields.getIntegerRange(from, to);
    }
}
