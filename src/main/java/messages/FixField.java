package messages;

/**
 * A field read from its text, "tag=value".
 */
public class FixField extends TagValue {
    public FixField(String text) {
        super(Integer.parseInt(text.substring(0, text.indexOf('='))), text.substring(text.indexOf('=') + 1));
    }

    public String value() {
        return getValue();
    }

    public int intValue() {
        return Integer.parseInt(getValue().trim());
    }
}
