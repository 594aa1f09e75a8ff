package com.connection.data;

/**
 * The market data subscription of a page's rows.
 */
public interface Subscription {
}
