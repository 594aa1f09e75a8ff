package chart;

/**
 * The kind (mode) of a chart: its price over a time period (a line), or bars of a size. Only period charts
 * narrow their symbol list by a filter; a bar-size chart takes a bar-size key.
 */
public enum ChartPainter {
    PERIOD(true, "period", "Line"),
    BAR_SIZE(false, "barSize", "Bars");

    /** The mode a chart starts in. */
    public static final ChartPainter DEFAULT = PERIOD;

    private final boolean m_filtering;
    private final String m_key;
    private final String m_title;

    ChartPainter(boolean filtering, String key, String title) {
        m_filtering = filtering;
        m_key = key;
        m_title = title;
    }

    public static boolean supportsFiltering(ChartPainter kind) {
        return kind != null && kind.m_filtering;
    }

    /** The key of the mode, as a chart request names it. */
    public String getKey() {
        return m_key;
    }

    /** True for the key of a mode that takes a bar size. */
    public static boolean isBarSizeKey(String key) {
        return BAR_SIZE.m_key.equals(key);
    }

    /** True for a mode whose chart spans a time period. */
    public static boolean isPeriodMode(ChartPainter mode) {
        return mode != null && !isBarSizeKey(mode.getKey());
    }

    /** The mode of the key; the default one for an unknown key. */
    public static ChartPainter fromKey(String key) {
        for (ChartPainter mode : values()) {
            if (mode.m_key.equals(key)) {
                return mode;
            }
        }
        return DEFAULT;
    }

    @Override
    public String toString() {
        return m_title;
    }
}
