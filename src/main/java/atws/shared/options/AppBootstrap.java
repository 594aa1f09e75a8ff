package atws.shared.options;

import utils.AppContext;

/**
 * Sets up the app's context when a part of the app (e.g. a pushed message) runs before the app has started.
 */
public class AppBootstrap {

    private static final AppBootstrap s_instance = new AppBootstrap();

    public static AppBootstrap getInstance() {
        return s_instance;
    }

    /**
     * Stops the app context (the platform ends).
     */
    public void shutdown() {
        AppContext context = AppContext.getInstance();
        if (context != null) {
            context.stop();
        }
    }

    /**
     * Forgets the app context, so that the next start makes it anew.
     */
    public static synchronized void reset() {
        AppContext.clear();
    }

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
