package com.connection.connect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

/**
 * A TCP connection to an address.
 */
public class SocketConnector implements ConnectionProtocol {

    private final ConnectionAddress m_address;
    private volatile Socket m_socket;

    public SocketConnector(ConnectionAddress address) {
        m_address = address;
    }

    @Override
    public void connect() throws IOException {
        setSocket(new Socket(m_address.getHost(), m_address.getPort()));
    }

    public ConnectionAddress getAddress() {
        return m_address;
    }

    public Socket getSocket() {
        return m_socket;
    }

    protected void setSocket(Socket socket) {
        m_socket = socket;
    }

    @Override
    public InputStream getInputStream() throws IOException {
        return m_socket.getInputStream();
    }

    @Override
    public OutputStream getOutputStream() throws IOException {
        return m_socket.getOutputStream();
    }

    @Override
    public void close() {
        try {
            if (m_socket != null) {
                m_socket.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
    }
}
