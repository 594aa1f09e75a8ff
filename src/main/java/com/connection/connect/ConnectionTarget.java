package com.connection.connect;

/**
 * Which server a connection goes to.
 */
public enum ConnectionTarget {
    DEFAULT, PRIMARY, PAID, DEMO,
    /**
     * The server a login screen logs in to (the primary's address unless redirected).
     */
    LOGIN
}
