package com.connection.util;

/**
 * Function under the name some callers use.
 */
public interface Transformer<T, R> extends Function<T, R> {
}
