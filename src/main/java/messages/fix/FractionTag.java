/*
 * Holds a number parsed from text, keeping the original text as well. An integer is used when the
 * text parses as one, otherwise a double. The text stands in for display when parsing failed, but
 * only the parsed number is ever written.
 */
package messages.fix;

import utils.Logger;
import messages.FixFields;

public class FractionTag extends FixTag {
    private final Number value;
    private final String text;

    public Number getValue() {
        return value;
    }

    public String getText() {
        return text;
    }

    public FractionTag(FixTags.Definition definition, String val) {
        this(definition, parseValue(val), val);
    }

    public FractionTag(FixTags.Definition definition, Number val, String text) {
        super(definition);
        value = val;
        this.text = text;
    }

    @Override
    public void appendTo(StringBuffer text) {
        appendNumber(text, value);
    }

    @Override
    protected String valueToString() {
        return value != null ? value.toString() : text;
    }

    public static Number parse(FixFields fields, int from, int to) {
        return parseValue(fields.getStringRange(from, to));
    }

    /**
     * Parsing tries Integer first and then Double: "12" gives Integer 12, "1.5" gives 1.5, and
     * "3000000000" overflows int and becomes 3.0E9. Text like "abc" gives null with a warning, and
     * empty text gives null with no warning.
     */
    private static Number parseValue(String s) {
        Number value = null;

        if(!Logger.isEmpty(s)) {
            try {
                value = Integer.parseInt(s);
            }
            catch (NumberFormatException fe) {
            }
            if(value == null) {
                try {
                    value = Double.parseDouble(s);
                }
                catch (NumberFormatException de) {
                }
            }
            if(value == null) {
                Logger.warning("FractionTag.parseValue: failed to parse " + s);
            }
        }
        return value;
    }
}
