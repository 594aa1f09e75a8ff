package atws.shared.app;

/**
 * App-wide flags: a login the user cancelled suppresses the automatic login until the next one the user starts.
 */
public class ApplicationFlags {

    private static volatile boolean s_suppressed;

    public static void setSuppressed(boolean suppressed) {
        s_suppressed = suppressed;
    }

    public static boolean isSuppressed() {
        return s_suppressed;
    }
}
