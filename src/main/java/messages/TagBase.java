package messages;

import com.connection.fix.FixUtils;

/**
 * Base of the parts of a FIX message: how a field is written, and the separators used inside
 * values (lists, items, groups and records).
 */
public abstract class TagBase {
    /** Ends each field: number=value followed by the delimiter. */
    protected static final char delimiter = FixUtils.SOH_CHAR;

    public static final String SEPARATOR = FixUtils.RS;
    public static final String LIST_SEPARATOR = FixUtils.RS;
    public static final String ITEM_SEPARATOR = FixUtils.RS;
    public static final String FIELD_SEPARATOR = FixUtils.RS;
    public static final String GROUP_SEPARATOR = FixUtils.GS;
    public static final String RECORD_SEPARATOR = FixUtils.GS;

    /**
     * Writes each control character (below a space) and each backslash as "\\uXXXX", so a value
     * can never end its field early. Codec.decode reads the escapes back. Null stays null.
     */
    public static String escape(String value) {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c < ' ' || c == '\\') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    protected static void appendField(StringBuffer text, int number, String value) {
        text.append(number).append('=').append(value).append(delimiter);
    }

    protected abstract void appendGroup(StringBuffer buffer);
}
