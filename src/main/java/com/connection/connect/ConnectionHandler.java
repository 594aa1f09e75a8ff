package com.connection.connect;

/**
 * A connection writer whose subclass serializes each message and is told of each message it is
 * given and of the connection's state.
 */
public abstract class ConnectionHandler extends ConnectionWriter {

    protected ConnectionHandler(String name, Connection connection) {
        super(name, connection);
    }

    public abstract void onMessageReceived(ConnectionMessage message);

    public abstract byte[] serialize(ConnectionMessage message);

    public abstract void onStatus(String status);

    @Override
    public void enqueue(ConnectionMessage message) {
        onMessageReceived(message);
        super.enqueue(message);
    }

    @Override
    protected byte[] toBytes(ConnectionMessage message) {
        return serialize(message);
    }
}
