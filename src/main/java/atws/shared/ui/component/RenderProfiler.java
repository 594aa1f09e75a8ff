package atws.shared.ui.component;

/**
 * Measures how long a piece of work takes.
 */
public class RenderProfiler {

    private long m_start;
    private long m_stop;

    public void start() {
        m_start = System.nanoTime();
        m_stop = 0;
    }

    public void stop() {
        m_stop = System.nanoTime();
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
}
