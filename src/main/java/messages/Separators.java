package messages;

/**
 * Separators inside field values: between groups, and between a value and its text.
 */
public class Separators {
    public static final String GROUP_SEPARATOR = TagBase.GROUP_SEPARATOR;
    public static final String VALUE_SEPARATOR = TagBase.ITEM_SEPARATOR;
}
