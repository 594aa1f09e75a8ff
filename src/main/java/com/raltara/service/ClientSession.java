/*
 * Session writer that turns each outgoing ConnectionMessage into the bytes sent on its connection.
 * The redirect and message-sent callbacks are empty, so only encoding does any work.
 */
package com.raltara.service;

import com.connection.connect.Connection;
import com.connection.connect.ConnectionMessage;
import com.connection.connect.MessageWriter;
import com.connection.secure.SecureMessageParser;

public class ClientSession extends MessageWriter {
    public ClientSession(String sessionId, Connection connection) {
        super(sessionId, connection);
    }

    @Override
    public void onRedirect(String server) {
    }

    @Override
    public void onMessageSent(ConnectionMessage message) {
    }

    @Override
    public byte[] encodeMessage(ConnectionMessage message) {
        // The text from encode() becomes bytes in the platform default charset. Persistent
        // messages also have their array passed to SecureMessageParser.writeLength with true
        // before it is returned.
        final byte[] messageBytes = message.encode().getBytes();
        if (message.isPersistent()) {
            SecureMessageParser.writeLength(messageBytes, true);
        }
        return messageBytes;
    }
}
