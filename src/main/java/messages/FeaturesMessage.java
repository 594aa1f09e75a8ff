package messages;

import com.connection.fix.FixUtils;

/**
 * A received FIX message: its text as it came, and its fields, parsed once when first asked for.
 */
public class FeaturesMessage {
    private final String raw;
    private FixFields fields;

    public FeaturesMessage(String raw) {
        this.raw = raw;
    }

    public String raw() {
        return raw;
    }

    public String getData() {
        return body();
    }

    public String getBody() {
        return body();
    }

    public String getPayload() {
        return body();
    }

    /**
     * The fields between the standard header (8, 9, 35) and the trailer (10).
     */
    private String body() {
        String text = raw == null ? "" : raw;
        int start = 0;
        while (text.startsWith("8=", start) || text.startsWith("9=", start) || text.startsWith("35=", start)) {
            int end = text.indexOf(FixUtils.SOH_CHAR, start);
            start = end < 0 ? text.length() : end + 1;
        }
        int end = text.length();
        int trailer = text.lastIndexOf(FixUtils.SOH + "10=");
        if (text.startsWith("10=", start)) {
            end = start;
        } else if (trailer >= start) {
            end = trailer + 1;
        }
        return text.substring(start, end);
    }

    public String getText() {
        return raw;
    }

    public synchronized FixFields fields() {
        if (fields == null) {
            fields = FixFields.parse(raw);
        }
        return fields;
    }

    public FixFields getFields() {
        return fields();
    }

    /** The first value of the tag, or null. */
    public String get(int tag) {
        return fields().getString(tag);
    }

    public String getType() {
        return get(35);
    }

    /** The text with each field delimiter shown as '|'. */
    public String toLogString() {
        return raw == null ? "" : raw.replace(FixUtils.SOH_CHAR, '|');
    }

    @Override
    public String toString() {
        return toLogString();
    }
}
