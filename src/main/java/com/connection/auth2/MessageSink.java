package com.connection.auth2;

/**
 * Takes the messages of a login connection.
 */
public interface MessageSink {
}
