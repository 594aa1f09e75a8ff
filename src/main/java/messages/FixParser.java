package messages;

/**
 * The fields of a received message, ready to read; FixFields already keeps every value of a
 * repeated tag, so they are used as they are.
 */
public class FixParser {
    public static FixFields parse(FixFields fields) {
        return fields;
    }
}
