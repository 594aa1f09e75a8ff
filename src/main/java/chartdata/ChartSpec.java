package chartdata;

/**
 * What a contract's charts may show: the chart periods its contract details offer.
 */
public class ChartSpec {
    private final String m_periods;

    public ChartSpec(String periods) {
        m_periods = periods;
    }

    public String getPeriods() {
        return m_periods;
    }
}
