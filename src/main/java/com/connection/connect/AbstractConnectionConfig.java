package com.connection.connect;

import com.connection.util.PingParams;

/**
 * Base of a connection's settings: the address of each target (a custom address, a redirect host, the target's stored
 * redirect or its default, else the farm), and the hooks a kind of connection answers.
 */
public abstract class AbstractConnectionConfig implements ConnectionConfig {

    private final String m_farm;
    private volatile boolean m_hasDataConnectivity;
    private volatile String m_redirectHost;
    private volatile boolean m_connected;

    /**
     * @param farm the default "host:port" of the connection
     */
    protected AbstractConnectionConfig(String farm, boolean hasDataConnectivity) {
        m_farm = farm;
        m_hasDataConnectivity = hasDataConnectivity;
    }

    /**
     * A stored redirect host of one target, with its default host.
     */
    protected static class HostRedirect {
        final ConnectionTarget m_target;
        final String m_key;
        final String m_defaultHost;

        public HostRedirect(ConnectionTarget target, String key, String defaultHost) {
            m_target = target;
            m_key = key;
            m_defaultHost = defaultHost;
        }
    }

    /**
     * Marks the settings in use by a connection.
     */
    public void connect() {
        m_connected = true;
    }

    public boolean isConnected() {
        return m_connected;
    }

    public boolean hasDataConnectivity() {
        return m_hasDataConnectivity;
    }

    /**
     * The custom address when given, else the redirect host (where the connection follows redirects), else the
     * target's stored or default host, else the farm.
     */
    @Override
    public ConnectionAddress createAddress(ConnectionTarget target, String customHost, boolean redirected) {
        ConnectionTarget resolved = resolveTarget(target);
        String host = customHost;
        if (host == null || host.isEmpty()) {
            host = (redirected || supportsRedirect()) && m_redirectHost != null ? m_redirectHost : storedHost(resolved);
        }
        if (host == null || host.isEmpty()) {
            host = m_farm;
        }
        return ConnectionAddress.parse(resolveHost(host, resolved));
    }

    /**
     * The stored redirect of the target, else its default host; null when the target has none.
     */
    private String storedHost(ConnectionTarget target) {
        HostRedirect[] redirects = getHostRedirects();
        for (int i = 0; redirects != null && i < redirects.length; i++) {
            if (redirects[i].m_target == target) {
                String stored = loadSetting(redirects[i].m_key);
                return stored != null && !stored.isEmpty() ? stored : redirects[i].m_defaultHost;
            }
        }
        return null;
    }

    @Override
    public void setRedirectAddress(String address) {
        if (isRedirectAllowed() && isRedirectValid(address)) {
            onRedirectScheduled(m_redirectHost, address, getRetryDelay());
            setRedirectHost(address);
        }
    }

    @Override
    public void reset() {
        setRedirectHost(null);
    }

    public void setRedirectHost(String host) {
        String prevHost = m_redirectHost;
        m_redirectHost = host;
        if (prevHost == null ? host != null : !prevHost.equals(host)) {
            onHostChanged(prevHost);
        }
    }

    @Override
    public void onConnectionEstablished() {
        m_hasDataConnectivity = true;
    }

    @Override
    public void onConnectionClosed() {
        m_connected = false;
    }

    /**
     * Pings go over the connection, which sends them; the settings alone send none.
     *
     * @return whether the ping went out
     */
    protected boolean sendPingRequest(String key, PingParams ping, boolean sessionRequired) {
        return false;
    }

    protected String getLogPrefix() {
        return "CONN-";
    }

    protected abstract boolean isPersistent();

    protected abstract boolean isRelaxed();

    protected abstract boolean isSecure();

    protected abstract boolean isSessionRequired();

    protected abstract boolean isRedirectValid(String key);

    protected abstract boolean isRedirectAllowed();

    protected abstract long getLastConnectTime();

    protected abstract void onHostChanged(String prevHost);

    public abstract void onRedirectScheduled(String oldHost, String currentHost, long retry);

    protected abstract boolean supportsRedirect();

    protected abstract boolean isHostValid(String host);

    protected abstract boolean isRoutingEnabled();

    protected abstract String getPingKey();

    protected abstract void onPingCompleted();

    protected abstract boolean sendPingParams(PingParams ping);

    protected abstract String loadSetting(String name);

    protected abstract void onSettingChanged(String name, String value);

    protected abstract String resolveHost(String host, ConnectionTarget target);

    protected abstract ConnectionTarget resolveTarget(ConnectionTarget target);

    protected abstract void onMessage(String msg);

    protected abstract HostRedirect[] getHostRedirects();

    protected abstract long getRetryDelay();
}
