package atws.shared.ui.component;

/**
 * Measures how long a piece of work takes.
 */
public class RenderProfiler {

    private long m_start;
    private long m_stop;
    private int m_count;
    private long m_total;

    public void start() {
        m_start = System.nanoTime();
        m_stop = 0;
    }

    public void stop() {
        m_stop = System.nanoTime();
        m_count++;
        m_total += m_stop - m_start;
    }

    /**
     * Nanoseconds since start, or from start to stop once stopped.
     */
    public long elapsedNanos() {
        return (m_stop != 0 ? m_stop : System.nanoTime()) - m_start;
    }

    /**
     * The elapsed time as text, e.g. "12ms".
     */
    public String getDuration() {
        return elapsedNanos() / 1000000L + "ms";
    }

    /**
     * How many times the work was measured and its total time, e.g. "[count=3; total=12ms]".
     */
    public String describe() {
        return "[count=" + m_count + "; total=" + m_total / 1000000L + "ms]";
    }

    public void reset() {
        m_count = 0;
        m_total = 0;
        m_start = 0;
        m_stop = 0;
    }
}
