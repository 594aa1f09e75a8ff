package ao;

/**
 * Null-safe checks on text.
 */
public final class TextChecks {

    private TextChecks() {
    }

    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
