package atws.shared.app;

import utils.AppContext;

/**
 * Applies the log settings at the app's start.
 */
public class LoggingSetup {

    public static void init() {
        AppContext.getInstance().applyLogSettings();
    }
}
