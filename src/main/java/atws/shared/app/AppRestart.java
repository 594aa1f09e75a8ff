package atws.shared.app;

/**
 * Whether the app must start again from its launcher (a screen that may not show asks for it): the
 * next screen made is then closed and the app restarted.
 */
public class AppRestart {

    private static volatile boolean s_restartNeeded;

    public static boolean isRestartNeeded() {
        return s_restartNeeded;
    }

    public static void setRestartNeeded(boolean needed) {
        s_restartNeeded = needed;
    }

    public static void clearRestart() {
        s_restartNeeded = false;
    }
}
