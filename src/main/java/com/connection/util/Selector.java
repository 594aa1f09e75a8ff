package com.connection.util;

/**
 * Picks one value out of a source.
 */
public interface Selector<S, T> {
    T select(S source);
}
