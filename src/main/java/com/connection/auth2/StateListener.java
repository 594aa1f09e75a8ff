package com.connection.auth2;

/**
 * Hears the state of a login connection.
 */
public interface StateListener {
}
