package com.connection.threading;

/**
 * A named thread whose work is doRun; it is active from its start until that work returns.
 */
public abstract class NamedThread extends Thread {

    private volatile boolean m_active;

    protected NamedThread(String name) {
        super(name);
    }

    protected abstract void doRun();

    @Override
    public void start() {
        m_active = true;
        super.start();
    }

    @Override
    public final void run() {
        try {
            doRun();
        } finally {
            m_active = false;
        }
    }

    public boolean isActive() {
        return m_active;
    }
}
