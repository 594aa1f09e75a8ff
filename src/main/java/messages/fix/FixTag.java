/*
 * Base class for a single typed field, tied to its tag definition. Each subclass keeps one value
 * and chooses one of the append helpers here. Each helper writes "number=value" followed by the
 * delimiter, and writes nothing when the value is null. toString renders the field for logs by
 * using the subclass's valueToString.
 */
package messages.fix;

import utils.Logger;
import messages.TagBase;

public abstract class FixTag extends TagBase {
    private final FixTags.Definition definition;

    public FixTags.Definition getDefinition() {
        return definition;
    }

    public int getTagNumber() {
        return definition.getNumber();
    }

    public String getValueString() {
        return valueToString();
    }

    public FixTag(FixTags.Definition definition) {
        this.definition = definition;
    }

    /**
     * Unlike the other helpers, this one also skips empty strings, and it writes through
     * appendField rather than appending the text directly.
     */
    protected void appendString(StringBuffer text, String val) {
        if (!Logger.isEmpty(val)) {
            appendField(text, definition.getNumber(), val);
        }
    }

    protected void appendLong(StringBuffer text, Long val) {
        if (val != null) {
            text.append(definition.getNumber()).append('=').append(val).append(delimiter);
        }
    }

    protected void appendDouble(StringBuffer text, Double val) {
        if (val != null) {
            text.append(definition.getNumber()).append('=').append(val).append(delimiter);
        }
    }

    protected void appendInteger(StringBuffer text, Integer val) {
        if (val != null) {
            text.append(definition.getNumber()).append('=').append(val).append(delimiter);
        }
    }

    protected void appendNumber(StringBuffer text, Number val) {
        if (val != null) {
            text.append(definition.getNumber()).append('=').append(val).append(delimiter);
        }
    }

    protected void appendBoolean(StringBuffer text, Boolean val) {
        if (val != null) {
            text.append(definition.getNumber()).append('=').append(booleanToString(val)).append(delimiter);
        }
    }

    /**
     * boolVal must be non-null, because unboxing null throws NullPointerException.
     */
    public static String booleanToString(Boolean boolVal) {
        return boolVal ? "1" : "0";
    }

    /**
     * Any text other than exactly "1" gives FALSE, including null, "true" and "0".
     */
    public static Boolean parseBoolean(String val) {
        return "1".equals(val) ? Boolean.TRUE : Boolean.FALSE;
    }

    protected void appendCharacter(StringBuffer text, Character val) {
        if (val != null) {
            text.append(definition.getNumber()).append('=').append(val).append(delimiter);
        }
    }

    public abstract void appendTo(StringBuffer text);

    protected abstract String valueToString();

    /**
     * A single tag has no group form, so any attempt to write one as a group fails immediately.
     */
    @Override
    protected void appendGroup(StringBuffer buffer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("FixTag[");
        // Produces text such as "FixTag[Name(12)=abc]". A subclass whose valueToString cannot
        // handle null will throw here when its value is null.
        sb.append(definition.getName()).append('(').append(definition.getNumber()).append(')').append('=').append(valueToString()).append(']');
        return sb.toString();
    }
}
