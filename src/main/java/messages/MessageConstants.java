package messages;

/**
 * Separators of a message's text values, as the query builders name them.
 */
public class MessageConstants {
    /** Between the terms of a field's value (a table's query). */
    public static final String FIELD_SEPARATOR = TagBase.FIELD_SEPARATOR;
}
