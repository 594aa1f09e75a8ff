package com.connection.auth2;

/**
 * Hears the events of a login connection.
 */
public interface ConnectionListener {
}
