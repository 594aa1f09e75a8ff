package atws.shared.chart;

/**
 * Where the layers drawn over a chart start: the default layer starts at the chart's left edge.
 */
public final class ChartLayer {

    public static final int DEFAULT_LAYER = 0;

    private ChartLayer() {
    }
}
