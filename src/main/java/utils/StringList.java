package utils;

/**
 * A list of texts, as FixGroup; the name some callers use for the values of a field.
 */
public class StringList extends FixGroup {

    /**
     * The text at the index.
     */
    @Override
    public String elementAt(int index) {
        return (String) super.elementAt(index);
    }
}
