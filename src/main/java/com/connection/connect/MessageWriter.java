package com.connection.connect;

/**
 * A connection writer whose subclass encodes each message.
 */
public abstract class MessageWriter extends ConnectionWriter {

    protected MessageWriter(String name, Connection connection) {
        super(name, connection);
    }

    public abstract void onRedirect(String server);

    public abstract void onMessageSent(ConnectionMessage message);

    public abstract byte[] encodeMessage(ConnectionMessage message);

    @Override
    protected byte[] toBytes(ConnectionMessage message) {
        return encodeMessage(message);
    }

    @Override
    protected void onSent(ConnectionMessage message) {
        onMessageSent(message);
    }
}
