package utils;

/**
 * Formats a server text for one line of a table cell: runs of white space become one space.
 */
public class TextFormatter {

    public static String format(String text) {
        return text == null ? null : text.trim().replaceAll("\\s+", " ");
    }
}
