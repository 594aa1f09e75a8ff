/*
 * Holds a nullable Boolean field value. appendTo writes it as "1" or "0", and nothing at all when
 * the value is null.
 */
package messages.fix;

import messages.FixFields;

public class BooleanTag extends FixTag {
    private final Boolean value;

    public Boolean getValue() {
        return value;
    }

    public BooleanTag(FixTags.Definition definition, Boolean val) {
        super(definition);
        value = val;
    }

    @Override
    public void appendTo(StringBuffer text) {
        appendBoolean(text, value);
    }

    @Override
    protected String valueToString() {
        return value.toString();
    }

    /**
     * An absent field gives null rather than false; only a field that is present is passed to
     * getBoolean.
     */
    public static Boolean parse(FixFields fields, int to) {
        return fields.getString(to) == null ? null : fields.getBoolean(to);
    }
}
