package chart;

/**
 * A chart request: its kind and the filter that narrows the symbols it shows.
 */
public class ChartData {
    private final ChartPainter m_kind;
    private final String m_filter;

    public ChartData(ChartPainter kind, String filter) {
        m_kind = kind;
        m_filter = filter;
    }

    public ChartPainter getKind() {
        return m_kind;
    }

    public String getFilter() {
        return m_filter;
    }
}
