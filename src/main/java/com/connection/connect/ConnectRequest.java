package com.connection.connect;

/**
 * A request that asks for accounts of the session.
 */
public interface ConnectRequest {
}
