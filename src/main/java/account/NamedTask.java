package account;

/**
 * Work run once on a thread of its own, under a name; cancel stops it from starting and
 * interrupts it while it runs.
 */
public abstract class NamedTask {
    private final String m_name;
    private volatile boolean m_cancelled;
    private Thread m_thread;

    public NamedTask(String name) {
        m_name = name;
    }

    protected abstract void doRun();

    public synchronized void start() {
        if (m_thread == null && !m_cancelled) {
            m_thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    if (!m_cancelled) {
                        doRun();
                    }
                }
            }, m_name);
            m_thread.setDaemon(true);
            m_thread.start();
        }
    }

    public synchronized void cancel() {
        m_cancelled = true;
        if (m_thread != null) {
            m_thread.interrupt();
        }
    }

    public boolean isCancelled() {
        return m_cancelled;
    }

    public String getName() {
        return m_name;
    }
}
