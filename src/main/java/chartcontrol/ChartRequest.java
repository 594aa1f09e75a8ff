package chartcontrol;

/**
 * A chart request's kinds: whether it asks for the latest ticks or for the older ticks before those shown.
 */
public final class ChartRequest {

    private ChartRequest() {
    }

    public enum PanMode {
        /** The latest ticks of the chart's period. */
        SNAPSHOT,
        /** The ticks before the oldest shown (the user dragged the chart back). */
        PAN_BACK
    }
}
