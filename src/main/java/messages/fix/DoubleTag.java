/*
 * Holds a nullable Double field value, written using Java's default rendering of a double, so 1.5
 * is written as 1.5. Nothing is written when the value is null.
 */
package messages.fix;

import messages.FixFields;

public class DoubleTag extends FixTag {
    private final Double value;

    public Double getValue() {
        return value;
    }

    public DoubleTag(FixTags.Definition definition, Double val) {
        super(definition);
        value = val;
    }

    @Override
    public void appendTo(StringBuffer text) {
        appendDouble(text, value);
    }

    @Override
    protected String valueToString() {
        return value.toString();
    }

    public static Double parse(FixFields fields, int to) {
        return fields.getDouble(to);
    }

    /**
     * Reads one double from the field range from..to, using whatever getDoubleRange does with that
     * span.
     */
    public static Double parseRange(FixFields fields, int from, int to) {
        return fields.getDoubleRange(from, to);
    }
}
