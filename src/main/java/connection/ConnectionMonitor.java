package connection;

/**
 * Whether the device has a usable network, as the connectivity broadcasts tell it.
 */
public class ConnectionMonitor {

    private static final ConnectionMonitor s_monitor = new ConnectionMonitor();

    private volatile boolean m_connected = true;

    public static ConnectionMonitor getMonitor() {
        return s_monitor;
    }

    public boolean isConnected() {
        return m_connected;
    }

    public void setConnected(boolean connected) {
        m_connected = connected;
    }
}
