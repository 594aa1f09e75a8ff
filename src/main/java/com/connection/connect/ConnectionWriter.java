package com.connection.connect;

import com.connection.cipher.MessageCipher;
import com.connection.secure.SecurityDataMessage;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Sends the messages of a connection in order on its own thread. Once the secure channel stands,
 * a connection that asks for it (useSecureConnect) has its text messages encrypted and wrapped in
 * a FIX message with tags 90 (length) and 91 (data).
 */
public abstract class ConnectionWriter extends Thread {

    private final Connection m_connection;
    private final LinkedBlockingQueue<ConnectionMessage> m_queue = new LinkedBlockingQueue<ConnectionMessage>();
    private volatile boolean m_running = true;

    protected ConnectionWriter(String name, Connection connection) {
        super(name);
        m_connection = connection;
    }

    protected Connection getConnection() {
        return m_connection;
    }

    /**
     * @return the bytes of the message as the peer expects them
     */
    protected abstract byte[] toBytes(ConnectionMessage message);

    protected void onSent(ConnectionMessage message) {
    }

    public void enqueue(ConnectionMessage message) {
        m_queue.add(message);
    }

    public void close() {
        m_running = false;
        interrupt();
    }

    @Override
    public void run() {
        try {
            OutputStream out = m_connection.getProtocol().getOutputStream();
            while (m_running) {
                ConnectionMessage message = m_queue.take();
                out.write(protect(message, toBytes(message)));
                out.flush();
                message.markSent(true);
                onSent(message);
            }
        } catch (InterruptedException e) {
            // closed
        } catch (IOException e) {
            if (m_running) {
                m_connection.onIoError(e);
            }
        }
    }

    private byte[] protect(ConnectionMessage message, byte[] bytes) {
        ReceiverThread receiver = m_connection.getReceiver();
        if (!m_connection.useSecureConnect() || message.isSecure() || message instanceof ConnectionMessage.BinaryMessage
                || receiver == null || !receiver.getSession().isEstablished()) {
            return bytes;
        }
        MessageCipher codec = receiver.getSession().getCodec();
        return new SecurityDataMessage(codec.encode(new String(bytes)), null).encodeValue().getBytes();
    }
}
