package com.connection.auth2;

/**
 * Big-endian ints of the secure frame header.
 */
public class ByteUtils {

    public static byte[] toBytes(int value) {
        return new byte[] {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
