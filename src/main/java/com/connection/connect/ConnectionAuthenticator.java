package com.connection.connect;

/**
 * Watches that the secure handshake of a new connection ends in time.
 */
public abstract class ConnectionAuthenticator {

    private Thread m_timer;

    protected abstract void onTimeout();

    protected abstract ConnectionConfig getConfig();

    /**
     * onTimeout runs when the receiver is still in its handshake after the configured time.
     */
    synchronized void start(final ReceiverThread receiver) {
        final long timeout = getConfig().getAuthTimeout();
        m_timer = new Thread("auth timer") {
            @Override
            public void run() {
                try {
                    sleep(timeout);
                    if (receiver.isSecureHandshake()) {
                        onTimeout();
                    }
                } catch (InterruptedException e) {
                    // finished in time
                }
            }
        };
        m_timer.start();
    }

    synchronized void cancel() {
        if (m_timer != null) {
            m_timer.interrupt();
            m_timer = null;
        }
    }
}
