/*
 * Opens the plain TCP socket for the push connection. connect waits at most 30 s; the socket then
 * gets the read timeout passed in from PushConnection and has Nagle's algorithm turned off before
 * it is handed to the superclass.
 */
package com.raltara.service;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import com.connection.connect.ConnectionAddress;
import com.connection.connect.SocketConnector;

public class SocketConnection extends SocketConnector {

    private static final int CONNECT_TIMEOUT_MS = (int) TimeUnit.SECONDS.toMillis(30 /* seconds */);
    private final int soTimeoutMillis;

    public SocketConnection(ConnectionAddress address, int soTimeoutMillis) {
        super(address);
        this.soTimeoutMillis = soTimeoutMillis;
    }

    @Override
    public void connect() throws IOException {
        Socket socket = new Socket();
        // Throws an IOException if no connection is made within 30 s.
        socket.connect(new InetSocketAddress(getAddress().getHost(), getAddress().getPort()), CONNECT_TIMEOUT_MS);
        // sets the socket timeout
        socket.setSoTimeout(soTimeoutMillis);
        socket.setTcpNoDelay(true);

        // Set last, so the superclass only receives a socket that is connected and configured.
        setSocket(socket);
    }

    @Override
    public String toString() {
        Socket s = getSocket();
        return "PushConnectionWrapper - "
                + ((s != null) ? "Opened socket " + s : "Socket is closed/not opened to" + getAddress());
    }
}
