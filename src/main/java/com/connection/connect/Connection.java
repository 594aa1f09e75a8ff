package com.connection.connect;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One connection to a server. Once it has a listener it connects on its own thread, makes the
 * receiver and the writer of the subclass, reports onConnected and then reads the socket into the
 * receiver's buffer. startSession starts the receiver and the writer.
 */
public abstract class Connection {

    private static final AtomicLong s_nextId = new AtomicLong();
    private static final int MAX_ATTEMPTS = 3;
    private static final long RETRY_DELAY_MS = 1000L;

    private final ConnectionAddress m_address;
    private final Connection m_origin;
    private final long m_connectionId = s_nextId.incrementAndGet();
    private volatile ConnectionListener m_listener;
    private volatile ConnectionProtocol m_protocol;
    private volatile ReceiverThread m_receiver;
    private volatile ConnectionWriter m_writer;
    private volatile ConnectionAuthenticator m_authenticator;
    private volatile boolean m_connected;
    private volatile boolean m_closed;
    private boolean m_sessionStarted;
    private Thread m_thread;

    protected Connection(ConnectionAddress address, Connection origin) {
        m_address = address;
        m_origin = origin;
    }

    protected abstract ConnectionConfig getConfig();

    protected abstract ReceiverThread createReceiver(long connectionId, long timestamp, ConnectionOptions connectionOptions, boolean isMultiThread);

    protected abstract ConnectionWriter createWriter();

    protected ConnectionAuthenticator createAuthenticator() {
        return null;
    }

    protected ConnectionProtocol createProtocol() {
        return new SocketConnector(m_address);
    }

    protected void onProtocolCreated(ConnectionProtocol connector) {
    }

    protected boolean isNetworkConnected() {
        return true;
    }

    /**
     * Whether text messages are encrypted once the secure channel stands.
     */
    protected boolean useSecureConnect() {
        return true;
    }

    protected boolean autoReconnect() {
        return false;
    }

    protected String getOutOfCoverageMessage() {
        return "Out of coverage.";
    }

    protected String getCommunicationErrorMessage() {
        return "Communication error.";
    }

    /**
     * Sees each message handed to send.
     */
    protected void handleMessage(ConnectionMessage message) {
    }

    protected String getThreadName() {
        return "CONN-" + m_connectionId;
    }

    protected void notifyWaitingBeforeNextAttempt(int nextAttempt, ConnectionConfig config, long nextConnectDelay) {
    }

    protected void notifyConnecting(ConnectionConfig config) {
    }

    public ConnectionAddress getAddress() {
        return m_address;
    }

    public long getConnectionId() {
        return m_connectionId;
    }

    public ConnectionListener getListener() {
        return m_listener;
    }

    public synchronized void setListener(ConnectionListener listener) {
        m_listener = listener;
        if (m_thread == null) {
            m_thread = new Thread(getThreadName()) {
                @Override
                public void run() {
                    connectAndRead();
                }
            };
            m_thread.start();
        }
    }

    public ConnectionProtocol getProtocol() {
        return m_protocol;
    }

    public boolean hasReceiver() {
        return m_receiver != null;
    }

    /**
     * The receiver, which dispatches what the connection reads.
     */
    public ReceiverThread getDispatcher() {
        return getReceiver();
    }

    /**
     * The dispatcher, as the one that tracks the reply a request waits for.
     */
    public ReceiverThread getTracker() {
        return getReceiver();
    }

    public ReceiverThread getReceiver() {
        return m_receiver;
    }

    /**
     * The session that reads this connection (its receiver; the Configuration screen's name); null once closed.
     */
    public ReceiverThread f() {
        return getReceiver();
    }

    /**
     * Drops the socket; the session connects again when the app asks for it (a RESTORE).
     */
    public void reconnect() {
        disconnect("reconnect");
    }

    public boolean isOpen() {
        return isConnected();
    }

    public boolean isConnected() {
        return m_connected;
    }

    public synchronized void startSession() {
        if (!m_sessionStarted && m_receiver != null) {
            m_sessionStarted = true;
            m_receiver.start();
            m_writer.start();
        }
    }

    public void send(ConnectionMessage message) {
        handleMessage(message);
        ConnectionWriter writer = m_writer;
        if (writer != null && !m_closed) {
            writer.enqueue(message);
        }
    }

    public void sendMessage(ConnectionMessage message) {
        send(message);
    }

    /**
     * Closes the connection for the reason shown to the user, e.g. the network is gone.
     */
    public void disconnect(String reason) {
        disconnect(new ConnectionException(m_address, reason, reason, 1, true, true));
    }

    public void disconnect(ConnectionException error) {
        synchronized (this) {
            if (m_closed) {
                return;
            }
            m_closed = true;
        }
        m_connected = false;
        if (m_authenticator != null) {
            m_authenticator.cancel();
        }
        if (m_writer != null) {
            m_writer.close();
        }
        if (m_receiver != null) {
            m_receiver.shutdown();
        }
        if (m_protocol != null) {
            m_protocol.close();
        }
        ConnectionListener listener = m_listener;
        if (listener != null) {
            listener.onDisconnected(error, this);
        }
    }

    void onIoError(IOException e) {
        disconnect(new ConnectionException(m_address, getCommunicationErrorMessage(), String.valueOf(e.getMessage()), 1, false, true));
    }

    private void connectAndRead() {
        ConnectionProtocol protocol = null;
        for (int attempt = 1; protocol == null; attempt++) {
            notifyConnecting(getConfig());
            try {
                if (!isNetworkConnected()) {
                    throw new IOException(getOutOfCoverageMessage());
                }
                ConnectionProtocol created = createProtocol();
                created.connect();
                protocol = created;
            } catch (IOException e) {
                if (m_closed) {
                    return;
                }
                if (!autoReconnect() || attempt >= MAX_ATTEMPTS) {
                    onIoError(e);
                    return;
                }
                notifyWaitingBeforeNextAttempt(attempt + 1, getConfig(), RETRY_DELAY_MS);
                try {
                    Thread.sleep(RETRY_DELAY_MS);
                } catch (InterruptedException ie) {
                    return;
                }
            }
        }
        m_protocol = protocol;
        onProtocolCreated(protocol);
        ConnectionOptions inbound = new ConnectionOptions();
        ReceiverThread receiver = createReceiver(m_connectionId, System.currentTimeMillis(), inbound, false);
        receiver.attach(this);
        if (m_origin != null && m_origin.hasReceiver()) {
            receiver.takeOver(m_origin.getReceiver());
        }
        m_writer = createWriter();
        m_receiver = receiver;
        m_authenticator = createAuthenticator();
        if (m_authenticator != null) {
            m_authenticator.start(receiver);
        }
        m_connected = true;
        ConnectionListener listener = m_listener;
        if (listener != null) {
            listener.onConnected(m_connectionId, true);
        }
        try {
            InputStream in = protocol.getInputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) >= 0) {
                inbound.record(chunk, n);
            }
            throw new EOFException("closed by the server");
        } catch (IOException e) {
            if (!m_closed) {
                onIoError(e);
            }
        }
    }
}
