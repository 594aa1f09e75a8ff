package com.connection.util;

import java.util.Base64;
import java.util.Collection;
import java.util.Map;

/**
 * Text and byte helpers of the connection layer. Binary values travel in messages as Base64 text
 * (encode/decode) or as hex (toHex).
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    /**
     * Null, an empty string, array, collection or map.
     */
    public static boolean isEmpty(Object o) {
        if (o == null) {
            return true;
        }
        if (o instanceof CharSequence) {
            return ((CharSequence) o).length() == 0;
        }
        if (o instanceof Collection) {
            return ((Collection<?>) o).isEmpty();
        }
        if (o instanceof Map) {
            return ((Map<?, ?>) o).isEmpty();
        }
        return o.getClass().isArray() && java.lang.reflect.Array.getLength(o) == 0;
    }

    public static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean hasText(String s) {
        return s != null && s.trim().length() > 0;
    }

    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean areEqual(String a, String b) {
        return equals(a, b);
    }

    /**
     * Shows control characters as \\uXXXX, so a message with SOH separators can be logged on one line.
     */
    public static String escape(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String encode(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String text) {
        return Base64.getDecoder().decode(text);
    }

    public static String toHex(byte[] data) {
        return HexCodec.encode(data);
    }

    /**
     * Exactly length bytes: the rightmost ones of a longer value, or the value with zeros in front.
     */
    public static byte[] fitToLength(byte[] data, int length) {
        byte[] result = new byte[length];
        int n = Math.min(length, data.length);
        System.arraycopy(data, data.length - n, result, length - n, n);
        return result;
    }

    /**
     * Puts zeros in front of a value shorter than length; a longer value is returned as it is.
     */
    public static byte[] padTo(byte[] data, int length) {
        return data.length >= length ? data : fitToLength(data, length);
    }

    public static String zeroPad(int value, int length) {
        return padNumber(value, length);
    }

    public static String padNumber(int value, int length) {
        StringBuilder sb = new StringBuilder(Integer.toString(value));
        while (sb.length() < length) {
            sb.insert(0, '0');
        }
        return sb.toString();
    }
}
