package atws.shared.startup;

import utils.Logger;

/**
 * The app's start: notes the time the app started.
 */
public class Startup {

    private static long s_startTime;

    public static void run() {
        s_startTime = System.currentTimeMillis();
        Logger.log("App started", true);
    }

    public static long getStartTime() {
        return s_startTime;
    }
}
