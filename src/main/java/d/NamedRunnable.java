package d;

/**
 * A Runnable that carries a name, shown when it is logged.
 */
public abstract class NamedRunnable implements Runnable {
    private final String m_name;

    protected NamedRunnable(String name) {
        m_name = name;
    }

    @Override
    public String toString() {
        return m_name;
    }
}
