package com.connection.auth2;

/**
 * Hears the session of a login connection.
 */
public interface SessionListener {
}
