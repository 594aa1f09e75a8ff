package com.connection.util;

/**
 * The app's services as the connection layer knows them.
 */
public interface ConnectionListener {
}
