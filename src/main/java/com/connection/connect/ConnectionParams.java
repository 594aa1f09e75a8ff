package com.connection.connect;

/**
 * What a connection logs in with (the login data of a session).
 */
public interface ConnectionParams {
}
