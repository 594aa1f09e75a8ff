package com.connection.core;

import com.connection.util.ConnectionListener;

/**
 * Holds the app's services as the connection layer knows them (set at the start).
 */
public class ConnectionSetup {

    private static ConnectionListener s_provider;

    public static void setProvider(ConnectionListener provider) {
        s_provider = provider;
    }

    public static ConnectionListener getProvider() {
        return s_provider;
    }
}
