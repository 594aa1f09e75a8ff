package com.connection.util;

/**
 * A test on an item that answers with a value of its own type (e.g. Boolean).
 */
public interface Predicate<T, R> {
    R test(T item);
}
