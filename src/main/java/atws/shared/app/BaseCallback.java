package atws.shared.app;

/**
 * Holds the app's callback for a change of the login state (set by the app at its start); run after a logout.
 */
public class BaseCallback {

    protected static Runnable callback;

    public static void notifyCallback() {
        Runnable r = callback;
        if (r != null) {
            r.run();
        }
    }
}
