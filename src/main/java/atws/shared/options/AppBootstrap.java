package atws.shared.options;

import utils.AppContext;

/**
 * Sets up the app's context when a part of the app (e.g. a pushed message) runs before the app has started.
 */
public class AppBootstrap {

    /**
     * Makes and starts the app context unless it exists.
     */
    public static synchronized void start() {
        if (AppContext.getInstance() == null) {
            AppContext context = new AppContext();
            context.init();
            context.start();
        }
    }
}
