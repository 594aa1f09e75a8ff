package com.connection.connect;

/**
 * Which server a connection goes to.
 */
public enum ConnectionTarget {
    DEFAULT, PRIMARY, PAID, DEMO
}
