package com.connection.auth2;

import com.connection.util.ByteBuffer;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * Byte forms of the protocol's big numbers: unsigned, with no sign byte in front.
 */
public class ByteEncoder {

    public static final SecureRandom RANDOM = new SecureRandom();

    public static byte[] toUnsignedBytes(byte[] signed) {
        if (signed.length > 1 && signed[0] == 0) {
            byte[] result = new byte[signed.length - 1];
            System.arraycopy(signed, 1, result, 0, result.length);
            return result;
        }
        return signed;
    }

    public static byte[] encode(byte[] signed) {
        return toUnsignedBytes(signed);
    }

    public static byte[] toBytes(BigInteger value) {
        return toUnsignedBytes(value.toByteArray());
    }

    /**
     * @throws SessionCoding.CodingException with errorMessage when the text is no number
     */
    public static ByteBuffer parse(String text, int radix, String errorMessage) {
        try {
            return new ByteBuffer(text, radix);
        } catch (RuntimeException e) {
            throw new SessionCoding.CodingException(errorMessage);
        }
    }
}
