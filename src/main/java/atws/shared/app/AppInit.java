package atws.shared.app;

import utils.AppContext;

/**
 * Initializes the core's context for the app.
 */
public class AppInit {

    public static void init() {
        AppContext.getInstance().init();
    }
}
