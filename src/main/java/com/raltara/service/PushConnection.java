/*
 * Connection subclass for the push channel. It supplies a plain socket protocol with the given
 * read timeout, always reconnects, never uses secure connect, and ignores messages passed to
 * handleMessage. The static factories build the ConnectionException values that PushService uses
 * to end a connection, and their codes decide how PushService.handleDisconnect reacts.
 */
package com.raltara.service;

import android.content.Context;
import android.net.NetworkInfo;

import com.connection.connect.Connection;
import com.connection.connect.ConnectionAddress;
import com.connection.connect.ConnectionConfig;
import com.connection.connect.ConnectionException;
import com.connection.connect.ConnectionMessage;
import com.connection.connect.ConnectionProtocol;
import com.connection.connect.ConnectionWriter;
import utils.Logger;

public abstract class PushConnection extends Connection {

    @Override
    public ConnectionProtocol getProtocol() {
        return getSocketConnection();
    }

    @Override
    protected ConnectionConfig getConfig() {
        return config;
    }

    public SocketConnection getSocketConnection() {
        // The cast holds only while createProtocol keeps returning a SocketConnection.
        return (SocketConnection) super.getProtocol();
    }

    /**
     * Socket read timeout in milliseconds; PushService passes its getTimeoutMillis value.
     */
    private final int soTimeoutMillis;
    private final ConnectionConfig config;
    private final Context context;

    @Override
    protected boolean isNetworkConnected() {
        // Requires a connected active network, which is stricter than
        // PushBroadcastReceiver.isNetworkAvailable, since that only checks isAvailable.
        NetworkInfo info = PushBroadcastReceiver.getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    @Override
    protected boolean useSecureConnect() {
        return false;
    }

    @Override
    protected boolean autoReconnect() {
        return true;
    }

    @Override
    protected ConnectionWriter createWriter() {
        // Writer thread name carries the connection id, e.g. PUSH-OUT-7.
        return new ClientSession("PUSH-OUT-" + Long.toString(getConnectionId()), this);
    }

    @Override
    protected String getOutOfCoverageMessage() {
        return "Unable to communicate with server. Out of coverage.";
    }

    @Override
    protected String getCommunicationErrorMessage() {
        return "Unable to communicate with server.";
    }

    public PushConnection(ConnectionAddress address, Connection origin, Context context, ConnectionConfig config, int soTimeoutMillis) {
        super(address, origin);
        this.context = context;
        this.config = config;
        this.soTimeoutMillis = soTimeoutMillis;
    }

    @Override
    protected void handleMessage(ConnectionMessage m) {
    }

    @Override
    protected void onProtocolCreated(ConnectionProtocol connector) {
        // do nothing
    }

    @Override
    protected String getThreadName() {
        return "PUSH-" + super.getThreadName();
    }

    @Override
    protected ConnectionProtocol createProtocol() {
        return new SocketConnection(getAddress(), soTimeoutMillis);
    }


    @Override
    protected void notifyWaitingBeforeNextAttempt(int nextAttempt, ConnectionConfig config, long nextConnectDelay) {
        Logger.info("PushConnection:notifyWaitingBeforeNextAttempt");
    }

    @Override
    protected void notifyConnecting(ConnectionConfig config) {
        Logger.info("PushConnection:notifyConnecting");
    }

    public static ConnectionException createStopError(ConnectionAddress address) {
        // Code 20 makes PushService.handleDisconnect broadcast DISCONNECTED and call
        // onConnectionClosed without scheduling any restart.
        return new ConnectionException(address, "Stop Push Service", "Stop Push Service", 20, true, true);
    }

    /**
     * Codes 22, 1 and 4 have no case of their own in handleDisconnect, so they take the default
     * path: a RECONNECTING broadcast and a restart 5 s later.
     */
    public static ConnectionException createSecureConnectFailedError(ConnectionAddress address) {
        return new ConnectionException(address, "NS Secure Connect Failed", "NS Secure Connect Failed", 22, true, true);
    }

    public static ConnectionException createError(ConnectionAddress address, String message) {
        return new ConnectionException(address, message, message, 1, true, true);
    }

    /**
     * address may be null; PushService.onRedirectionFailed passes null when no connection is set.
     */
    public static ConnectionException createRedirectError(ConnectionAddress address, String message) {
        return new ConnectionException(address, message, message, 4, true, true);
    }
}
