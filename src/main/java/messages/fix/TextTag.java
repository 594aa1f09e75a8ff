/*
 * Holds plain text that is written exactly as it is, with no escaping or encoding. Parsing returns
 * the field string directly.
 */
package messages.fix;

import messages.FixFields;

public class TextTag extends FixTag {
    private final String value;

    public String getValue() {
        return value;
    }

    public TextTag(FixTags.Definition definition, String val) {
        super(definition);
        value = val;
    }

    @Override
    public void appendTo(StringBuffer text) {
        appendString(text, value);
    }

    @Override
    protected String valueToString() {
        return value;
    }

    public static String parse(FixFields fields, int to) {
        return fields.getString(to);
    }

    /**
     * Returns the text spanning fields from..to as getStringRange joins it, unlike parse, which
     * reads one field.
     */
    public static String parseRange(FixFields fields, int from, int to) {
        return fields.getStringRange(from, to);
    }
}
