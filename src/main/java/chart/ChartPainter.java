package chart;

/**
 * The kind of a chart: price over time periods, or over bars of a size. Only period charts
 * narrow their symbol list by a filter.
 */
public enum ChartPainter {
    PERIOD(true),
    BAR_SIZE(false);

    private final boolean m_filtering;

    ChartPainter(boolean filtering) {
        m_filtering = filtering;
    }

    public static boolean supportsFiltering(ChartPainter kind) {
        return kind != null && kind.m_filtering;
    }
}
