package utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A part's own log: each line goes to Logger with the part's prefix. Keyed lines (logKeyed,
 * warnKeyed) are written once per key in each interval, and at most maxKeys keys are remembered.
 */
public class AppLogger {
    private final String prefix;
    private final int maxKeys;
    private final long interval;
    private final Map<String, Long> keyTimes = new HashMap<>();

    public AppLogger(String prefix) {
        this(prefix, 100, 60000L);
    }

    public AppLogger(String prefix, long interval) {
        this(prefix, 100, interval);
    }

    public AppLogger(String prefix, int maxKeys, long interval) {
        this.prefix = prefix;
        this.maxKeys = maxKeys;
        this.interval = interval;
    }

    private String text(String msg) {
        return prefix + msg;
    }

    public void debug(String msg) { Logger.debug(text(msg)); }
    public void debug(String tag, String msg) { Logger.debug(text(tag + ": " + msg)); }
    public void debug(String msg, boolean force) { Logger.debug(text(msg), force); }
    public void trace(String msg, boolean force) { Logger.debug(text(msg), force); }
    public void log(String msg) { Logger.log(text(msg)); }
    public void log(String msg, boolean report) { Logger.log(text(msg), report); }
    public void logMessage(String msg, boolean report) { Logger.log(text(msg), report); }
    public void info(String msg) { Logger.info(text(msg)); }
    public void info(String msg, boolean report) { Logger.info(text(msg), report); }
    public void warn(String msg) { Logger.warn(text(msg)); }
    public void warning(String msg) { Logger.warn(text(msg)); }
    public void err(String msg) { Logger.err(text(msg)); }
    public void err(String msg, Throwable t) { Logger.err(text(msg), t); }
    public void error(String msg) { Logger.error(text(msg)); }
    public void error(String msg, Throwable t) { Logger.error(text(msg), t); }
    public void error(String tag, String msg, Throwable t) { Logger.error(text(tag + ": " + msg), t); }
    public void logException(String msg, Throwable t) { Logger.logException(text(msg), t); }

    public void logKeyed(String key, String msg) {
        if (due(key)) {
            log(msg);
        }
    }

    public void warnKeyed(String key, String msg) {
        if (due(key)) {
            warn(msg);
        }
    }

    private synchronized boolean due(String key) {
        long now = System.currentTimeMillis();
        Long last = keyTimes.get(key);
        if (last != null && now - last < interval) {
            return false;
        }
        if (last == null && keyTimes.size() >= maxKeys) {
            keyTimes.clear();
        }
        keyTimes.put(key, now);
        return true;
    }
}
