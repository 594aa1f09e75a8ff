package com.connection.connect;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The transport under a connection.
 */
public interface ConnectionProtocol {

    void connect() throws IOException;

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;

    void close();
}
