package com.connection.connect;

/**
 * Host and port of a server. The trading server's address is the app setting "trader.server"
 * (host:port), given as a system property when the program starts; no address is built in.
 */
public class ConnectionAddress {

    public static final String SETTING = "trader.server";

    /**
     * The servers of the paid and of the demo login: here both the address in the setting (empty when it is unset).
     */
    public static final ConnectionAddress PAID = fromSettingOrEmpty();
    public static final ConnectionAddress DEMO = fromSettingOrEmpty();

    private final String m_host;
    private final int m_port;

    public ConnectionAddress(String host, int port) {
        m_host = host;
        m_port = port;
    }

    /**
     * @return the address in the setting, or null when it is unset or malformed
     */
    public static ConnectionAddress fromSetting() {
        return parse(System.getProperty(SETTING));
    }

    private static ConnectionAddress fromSettingOrEmpty() {
        ConnectionAddress address = fromSetting();
        return address != null ? address : new ConnectionAddress("", 0);
    }

    /**
     * Reads "host:port", optionally after a "name@" prefix; null when malformed.
     */
    public static ConnectionAddress parse(String text) {
        if (text == null) {
            return null;
        }
        String hostPort = text.substring(text.indexOf('@') + 1);
        int colon = hostPort.lastIndexOf(':');
        try {
            int port = Integer.parseInt(hostPort.substring(colon + 1));
            return colon > 0 && port > 0 ? new ConnectionAddress(hostPort.substring(0, colon), port) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getHost() {
        return m_host;
    }

    public String getHostName() {
        return getHost();
    }

    public int getPort() {
        return m_port;
    }

    public String toAddressString() {
        return m_host + ":" + m_port;
    }

    @Override
    public String toString() {
        return "ConnectionAddress[" + toAddressString() + "]";
    }
}
