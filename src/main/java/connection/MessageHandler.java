/*
 * Handles traffic on one connection. An incoming message with a non-empty btag and a set route id
 * other than -1 starts the controller's fix message timer for that pair. Outgoing messages become
 * bytes, and secure ones also go through SecureMessageParser.writeLength. Status updates are
 * ignored.
 */
package connection;

import utils.Logger;

import com.connection.connect.Connection;
import com.connection.connect.ConnectionHandler;
import com.connection.connect.ConnectionMessage;
import com.connection.secure.SecureMessageParser;

import account2.Control;

public class MessageHandler extends ConnectionHandler {

    public MessageHandler(String name, Connection connection) {
        super(name, connection);
    }

    @Override
    public void onMessageReceived(ConnectionMessage message) {
        long routeId = message.getRouteId();
        String btag = message.getBtag();

        if (Logger.isNotEmpty(btag) && !Logger.isUnset(routeId) && routeId != -1L) {
            Control.getInstance().runFixMessageTimer(btag, routeId);
        }
    }

    @Override
    public byte[] serialize(ConnectionMessage message) {
        // Binary messages supply their bytes directly; other messages are encoded from their text
        // with the platform default charset.
        byte[] rc = (message instanceof ConnectionMessage.BinaryMessage) ? ((ConnectionMessage.BinaryMessage) message).getBytes() : message.getText().getBytes();
        if (message.isSecure()) {
            SecureMessageParser.writeLength(rc, true);
        }
        return rc;
    }

    @Override
    public void onStatus(String status) {
    }
}
