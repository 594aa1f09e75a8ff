package options;

/**
 * The client's table options.
 */
public class Options {

    /**
     * Tables sort again each time their rows change.
     */
    public static boolean isAutoRefresh() {
        return true;
    }
}
