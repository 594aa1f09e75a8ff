package messages;

/**
 * Makes the fields of a received message from its text.
 */
public class FixMessageFactory {
    public static FixFields parseFields(String text) {
        return FixFields.parse(text);
    }
}
