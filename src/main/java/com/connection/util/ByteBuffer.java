package com.connection.util;

import java.math.BigInteger;

/**
 * A key or digest value of the authentication protocol: a non-negative number that is also read
 * and written as bytes.
 */
public class ByteBuffer extends BigInteger {

    public static final ByteBuffer DEFAULT_VALUE = new ByteBuffer("0");

    public ByteBuffer(int signum, byte[] magnitude) {
        super(signum, magnitude);
    }

    public ByteBuffer(String value) {
        super(value);
    }

    public ByteBuffer(String value, int radix) {
        super(value, radix);
    }

    public ByteBuffer(BigInteger value) {
        super(value.toByteArray());
    }

    public BigInteger getValue() {
        return this;
    }

    public byte[] getData() {
        return toByteArray();
    }

    public String toRadixString(int radix) {
        return toString(radix);
    }
}
