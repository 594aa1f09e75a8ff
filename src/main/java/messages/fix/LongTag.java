/*
 * Holds a nullable Long field value. Nothing is written when the value is null, but valueToString,
 * and so toString, requires a value.
 */
package messages.fix;

import messages.FixFields;

public class LongTag extends FixTag {
    private final Long value;

    public Long getValue() {
        return value;
    }

    public LongTag(FixTags.Definition tagdef, Long val) {
        super(tagdef);
        value = val;
    }

    @Override
    public void appendTo(StringBuffer text) {
        appendLong(text, value);
    }

    @Override
    protected String valueToString() {
        return value.toString();
    }

    public static Long parse(FixFields fields, int location) {
        return fields.getLong(location);
    }
}
