package app.order.rules;

/**
 * Separators inside field values.
 */
public class Delimiters {
    /**
     * Between the ids of a list of ids.
     */
    public static final String ID_SEPARATOR = ",";
}
