package atws.shared.app;

import utils.Logger;

import com.connection.connect.ConnectionAddress;

/**
 * Applies the trading server's settings: a given server address becomes the app's server setting (host:port);
 * without one the setting stays as it is.
 */
public class ServerSettings {

    public static void apply(String server, boolean log, String region) {
        if (server != null) {
            System.setProperty(ConnectionAddress.SETTING, server);
        }
        if (log) {
            Logger.log("Server setting: " + System.getProperty(ConnectionAddress.SETTING) + (region != null ? " region " + region : ""), true);
        }
    }
}
