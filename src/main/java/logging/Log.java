package logging;

/**
 * Levels of a log line.
 */
public class Log {
    public enum Level {
        INFO
    }
}
