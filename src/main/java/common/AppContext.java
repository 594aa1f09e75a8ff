package common;

/**
 * Text about the app's failures for the log.
 */
public class AppContext {

    /**
     * The exception's class and message, with the place it was thrown.
     */
    public static String describe(Throwable e) {
        StackTraceElement[] trace = e.getStackTrace();
        return e + (trace.length > 0 ? " at " + trace[0] : "");
    }
}
