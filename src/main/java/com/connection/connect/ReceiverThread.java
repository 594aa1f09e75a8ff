package com.connection.connect;

import com.connection.cert.CertificateStatus;
import com.connection.cipher.MessageCipher;
import com.connection.secure.DhParamsMessage;
import com.connection.secure.SecureConnectionHandler;
import com.connection.secure.SecureConnectionListener;
import com.connection.secure.SecureMessageParser;
import com.connection.util.ConnectionFailure;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Takes the bytes the socket reader puts into the inbound buffer, gathers them and hands each
 * complete message to the subclass. While the secure handshake runs (secure mode), the frames are
 * secure channel messages ("#%#%", 4-byte length, body) handled here.
 */
public abstract class ReceiverThread extends Thread implements SecureConnectionListener {

    protected final AtomicBoolean secureHandshake;
    protected final AtomicBoolean secureMode;
    private final ConnectionOptions m_inbound;
    private final ConnectionOptions m_traffic = new ConnectionOptions();
    private final SecureConnectionHandler m_secureHandler;
    private final SecureMessageParser m_parser = new SecureMessageParser();
    private final Session m_session = new Session();
    private volatile boolean m_running = true;
    private volatile boolean m_flushAndDie;
    private volatile Connection m_connection;

    protected ReceiverThread(String name, ConnectionOptions inbound, boolean secure, String logPrefix) {
        super(name);
        m_inbound = inbound;
        secureHandshake = new AtomicBoolean(secure);
        secureMode = secureHandshake;
        m_secureHandler = new SecureConnectionHandler(this, logPrefix);
    }

    void attach(Connection connection) {
        m_connection = connection;
    }

    protected Connection connection() {
        return m_connection;
    }

    /**
     * The server's certificate that the secure channel verified; null without one.
     */
    public java.security.cert.X509Certificate getCertificate() {
        return m_secureHandler.getCipherContext().getServerCertificate();
    }

    @Override
    public void run() {
        run2();
    }

    public void run2() {
        processLoop();
    }

    protected void processLoop() {
    }

    /**
     * Forgets the wait for a reply in progress, as the user's answer starts a new one.
     */
    public void reset() {
    }

    /**
     * The reply wait is over (the user answered or gave up): as reset.
     */
    public void clear() {
        reset();
    }

    /**
     * The reply waited for has come by another way (the user chose): as reset.
     */
    public void flush() {
        reset();
    }

    public boolean isRunning() {
        return m_running;
    }

    /**
     * Stops the loop; the thread finishes once it sees the request.
     */
    public void shutdown() {
        m_running = false;
        interrupt();
    }

    public void flushAndDie() {
        m_flushAndDie = true;
        synchronized (m_inbound) {
            m_inbound.notifyAll();
        }
    }

    protected boolean shouldFlushAndDie() {
        return m_flushAndDie;
    }

    protected boolean isFlushRequested() {
        return shouldFlushAndDie();
    }

    protected ConnectionOptions buffer() {
        return m_inbound;
    }

    protected ConnectionOptions nextBuffer() {
        return m_inbound;
    }

    /**
     * The received bytes not yet dispatched.
     */
    protected ConnectionOptions traffic() {
        return m_traffic;
    }

    protected ConnectionOptions getProcessor() {
        return m_traffic;
    }

    /**
     * Hands every complete message in the gathered bytes on.
     *
     * @return the number of messages handled
     */
    protected int dispatchMessages() {
        int count = 0;
        while (isRunning() && m_traffic.length() > 0 && processInbound(m_traffic)) {
            count++;
        }
        return count;
    }

    /**
     * Handles the first complete message in the buffer.
     *
     * @return false while the buffer holds no complete message
     */
    protected boolean processInbound(ConnectionOptions buffer) {
        return onDataReceived(buffer);
    }

    protected boolean onDataReceived(ConnectionOptions buffer) {
        return processBuffer(buffer);
    }

    /**
     * Handles one secure channel frame.
     */
    protected boolean processBuffer(ConnectionOptions buffer) {
        if (buffer.length() < 8) {
            return false;
        }
        int length = m_parser.readLength(buffer.data());
        if (buffer.length() < length) {
            return false;
        }
        byte[] frame = new byte[length];
        System.arraycopy(buffer.data(), 0, frame, 0, length);
        buffer.consume(length);
        m_parser.parse(frame, length, true, m_secureHandler);
        return true;
    }

    protected boolean processSecure(ConnectionOptions buffer) {
        return processBuffer(buffer);
    }

    public boolean isSecureHandshake() {
        return secureHandshake.get();
    }

    public Session session() {
        return m_session;
    }

    public Session getSession() {
        return m_session;
    }

    public Session getMessageFactory() {
        return m_session;
    }

    protected ConnectionListener listener() {
        Connection connection = m_connection;
        return connection != null ? connection.getListener() : null;
    }

    /**
     * Lets this receiver carry on the work of the one of the connection it replaces.
     */
    public void takeOver(ReceiverThread receiverThread) {
        transferCommands(receiverThread);
    }

    public void transferCommands(ReceiverThread receiverThread) {
    }

    public void onConnectionFailure(ConnectionFailure failure) {
        onLoginFailed(failure);
    }

    public void onLoginFailed(ConnectionFailure failure) {
    }

    @Override
    public void onHandshakeComplete() {
        onSecureConnect();
    }

    @Override
    public void onHandshakeFailed() {
        onSecureConnectError();
    }

    @Override
    public void onCipherReady(CertificateStatus status) {
        onCertificateStatus(status);
    }

    @Override
    public void onRedirect(String server) {
        ConnectionListener listener = listener();
        if (listener != null) {
            listener.onRedirect(server);
        }
    }

    public void onSecureConnect() {
        secureHandshake.set(false);
        ConnectionListener listener = listener();
        if (listener != null) {
            listener.onSecureConnect();
        }
    }

    public void onSecureConnectError() {
        ConnectionListener listener = listener();
        if (listener != null) {
            listener.onSecureConnectError(new ConnectionFailure("Secure connect failed"));
        }
    }

    public void onCertificateStatus(CertificateStatus status) {
        ConnectionListener listener = listener();
        if (listener != null) {
            listener.onSecureConnectError(new ConnectionFailure("Server certificate " + status));
        }
    }

    /**
     * The two halves of the secure channel and its opening message.
     */
    public class Session {

        /**
         * Opens what the server sends.
         */
        public MessageCipher cipher() {
            return m_secureHandler.getDecryptor();
        }

        /**
         * Protects what is sent.
         */
        public MessageCipher getCodec() {
            return m_secureHandler.getEncryptor();
        }

        public boolean isEstablished() {
            MessageCipher codec = getCodec();
            return codec != null && codec.isValid() && !secureHandshake.get();
        }

        /**
         * The client's key exchange message that starts the handshake.
         */
        public String createInitialMessage() {
            return new DhParamsMessage(m_secureHandler.getCipherContext()).encode();
        }
    }
}
