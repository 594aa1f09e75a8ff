package chartcontrol;

/**
 * The chart features this build offers: dragging the chart back in time to load older ticks.
 */
public final class ChartFeatures {

    public static boolean panEnabled = true;

    private ChartFeatures() {
    }
}
