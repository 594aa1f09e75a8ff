package utils;

import atws.shared.persistent.AppPersistentSettings;

/**
 * The running program's context: made once at the start (the instance is null before), it marks
 * the start and logs for parts that hold it.
 */
public class AppContext {
    private static AppContext s_instance;
    private boolean started;

    public AppContext() {
        s_instance = this;
    }

    public static AppContext getInstance() {
        return s_instance;
    }

    public static AppContext instance() {
        return s_instance;
    }

    public static AppContext current() {
        return s_instance;
    }

    public void init() {
        Logger.log("AppContext: init");
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    /**
     * Forgets the context, so that the next start makes it anew.
     */
    public static void clear() {
        s_instance = null;
    }

    /** Turns debug lines on or off as the settings' Extended log (or Debug) box is stored, and logs it. */
    public void applyLogSettings() {
        AppPersistentSettings settings = AppPersistentSettings.INSTANCE;
        Logger.setDebug(settings != null && (settings.getBoolean("EXTENDED_LOG", false) || settings.getBoolean("DEBUG", false)));
        Logger.log("AppContext: debug log " + (Logger.isDebugEnabled() ? "on" : "off"));
    }

    public void debug(String text) { Logger.debug(text); }
    public void info(String text) { Logger.info(text); }
    public void warn(String text) { Logger.warn(text); }
    public void error(String text) { Logger.error(text); }
    public void logException(String text, Throwable t) { Logger.logException(text, t); }

    public static String describe(Object o) {
        return Logger.describe(o);
    }

    public static String stackTraceOf(Throwable t) {
        return Logger.stackTrace(t);
    }
}
