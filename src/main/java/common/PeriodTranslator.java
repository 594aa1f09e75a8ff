package common;

import java.util.HashMap;
import java.util.Map;

/**
 * The time period a chart of a bar size spans when the user picks only the bar size: about a screen of bars.
 */
public final class PeriodTranslator {

    private static final Map<String, String> PERIOD_OF_BAR_SIZE = new HashMap<>();

    static {
        PERIOD_OF_BAR_SIZE.put("1min", "2h");
        PERIOD_OF_BAR_SIZE.put("2min", "2h");
        PERIOD_OF_BAR_SIZE.put("5min", "1d");
        PERIOD_OF_BAR_SIZE.put("15min", "2d");
        PERIOD_OF_BAR_SIZE.put("30min", "1w");
        PERIOD_OF_BAR_SIZE.put("1h", "1w");
        PERIOD_OF_BAR_SIZE.put("4h", "1m");
        PERIOD_OF_BAR_SIZE.put("1d", "6m");
        PERIOD_OF_BAR_SIZE.put("1w", "2y");
        PERIOD_OF_BAR_SIZE.put("1m", "5y");
    }

    private PeriodTranslator() {
    }

    /** The period for the bar size; null for an unknown one. */
    public static String toPeriod(String barSize) {
        return barSize != null ? PERIOD_OF_BAR_SIZE.get(barSize) : null;
    }
}
