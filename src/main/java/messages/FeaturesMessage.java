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
        return raw;
    }

    public String getBody() {
        return raw;
    }

    public String getPayload() {
        return raw;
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
