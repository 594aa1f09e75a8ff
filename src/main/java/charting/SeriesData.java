package charting;

/**
 * What a series was drawn over: the value range mapped to the plot's height, and the ticks that were shown.
 */
public class SeriesData {

    private final double m_min;
    private final double m_max;
    private final int m_first;
    private final int m_last;

    public SeriesData(double min, double max, int first, int last) {
        m_min = min;
        m_max = max;
        m_first = first;
        m_last = last;
    }

    public double getMin() {
        return m_min;
    }

    public double getMax() {
        return m_max;
    }

    public int getFirst() {
        return m_first;
    }

    public int getLast() {
        return m_last;
    }
}
