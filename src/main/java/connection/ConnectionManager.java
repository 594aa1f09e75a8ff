package connection;

import com.connection.connect.ConnectionAddress;
import com.connection.connect.ConnectionConfig;
import com.connection.connect.ConnectionTarget;

/**
 * The settings of the trading server connection: its address is the app setting (ConnectionAddress.fromSetting),
 * or where the server redirected the client; a logout forgets the redirect.
 */
public class ConnectionManager {
    private static final Config s_config = new Config();

    public static ConnectionConfig getConfig() {
        return s_config;
    }

    private static class Config implements ConnectionConfig {
        private volatile String m_redirect;

        @Override
        public ConnectionAddress createAddress(ConnectionTarget target, String customHost, boolean redirected) {
            String host = customHost != null && !customHost.isEmpty() ? customHost : m_redirect;
            return host != null ? ConnectionAddress.parse(host) : ConnectionAddress.fromSetting();
        }

        @Override
        public void onConnectionEstablished() {
        }

        @Override
        public void onConnectionClosed() {
        }

        @Override
        public void setRedirectAddress(String address) {
            m_redirect = address;
        }

        @Override
        public void reset() {
            m_redirect = null;
        }
    }
}
