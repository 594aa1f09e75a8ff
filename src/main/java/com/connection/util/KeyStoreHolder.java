package com.connection.util;

/**
 * What holds the app's keys (its key store accessor).
 */
public interface KeyStoreHolder {
}
