package com.connection.connect;

/**
 * Something written to the wire as text.
 */
public interface Encodable {
    String encode();
}
