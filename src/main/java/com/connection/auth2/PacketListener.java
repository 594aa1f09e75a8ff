package com.connection.auth2;

/**
 * Hears the packets of a login connection.
 */
public interface PacketListener {
}
