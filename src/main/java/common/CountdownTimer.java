package common;

/**
 * Runs an action once a time has passed, unless cancelled first; with an interval, again after
 * each interval.
 */
public class CountdownTimer extends Thread {

    private final long m_timeout;
    private final long m_interval;
    private final Runnable m_action;
    private volatile boolean m_cancelled;

    public CountdownTimer(String name, long timeout, long interval, Runnable action) {
        super(name);
        m_timeout = timeout;
        m_interval = interval;
        m_action = action;
    }

    public static CountdownTimer start(String name, long timeout, Runnable action) {
        CountdownTimer timer = new CountdownTimer(name, timeout, 0L, action);
        timer.start();
        return timer;
    }

    public void cancel() {
        m_cancelled = true;
        interrupt();
    }

    @Override
    public void run() {
        try {
            sleep(m_timeout);
            while (!m_cancelled) {
                m_action.run();
                if (m_interval <= 0) {
                    break;
                }
                sleep(m_interval);
            }
        } catch (InterruptedException e) {
            // cancelled
        }
    }
}
