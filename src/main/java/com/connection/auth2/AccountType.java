package com.connection.auth2;

/**
 * The kind of account a connection logs in to.
 */
public enum AccountType {
}
