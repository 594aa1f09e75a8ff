package chart;

import utils.FixGroup;

/**
 * The chart settings a new chart starts with: the bar sizes and periods a chart offers, the bar size or period
 * and the price source the user saved last (applied at the start).
 */
public final class ChartDefaults {

    /** The bar sizes and the time periods a chart offers, shortest first. */
    static final String[] BAR_SIZES = {"1min", "2min", "5min", "15min", "30min", "1h", "4h", "1d", "1w", "1m"};
    static final String[] PERIODS = {"2h", "1d", "2d", "1w", "1m", "3m", "6m", "1y", "2y", "5y"};
    static final String DEFAULT_PERIOD = "1d";

    private static String s_barSize;
    private static String s_period;
    private static String s_source;

    private ChartDefaults() {
    }

    /** The saved bar size and period become the defaults (an empty one is left as it was). */
    public static synchronized void apply(String barSize, String period) {
        if (barSize != null && !barSize.isEmpty()) {
            s_barSize = barSize;
        }
        if (period != null && !period.isEmpty()) {
            s_period = period;
        }
    }

    public static synchronized void applySource(String source) {
        if (source != null && !source.isEmpty()) {
            s_source = source;
        }
    }

    /** True once a saved bar size or period was applied. */
    public static synchronized boolean hasDefaults() {
        return s_barSize != null || s_period != null;
    }

    public static synchronized String getBarSize() {
        return s_barSize;
    }

    public static synchronized String getPeriod() {
        return s_period != null ? s_period : DEFAULT_PERIOD;
    }

    public static synchronized String getSource() {
        return s_source;
    }

    static FixGroup barSizes() {
        return new FixGroup(BAR_SIZES);
    }

    static FixGroup periods() {
        return new FixGroup(PERIODS);
    }
}
