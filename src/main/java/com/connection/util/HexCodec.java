package com.connection.util;

import java.io.UnsupportedEncodingException;

/**
 * Lower-case hex text of bytes. The keyed pair hides a text under a key (XOR, then hex), for
 * values kept where no key store is at hand.
 */
public class HexCodec {

    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    public static String encode(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            out[2 * i] = DIGITS[(data[i] >> 4) & 0xF];
            out[2 * i + 1] = DIGITS[data[i] & 0xF];
        }
        return new String(out);
    }

    public static String toHex(byte[] data) {
        return encode(data);
    }

    public static byte[] decode(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static String encode(String text, byte[] key) throws UnsupportedEncodingException {
        return encode(xor(text.getBytes("UTF-8"), key));
    }

    public static String decode(String hex, byte[] key) throws UnsupportedEncodingException {
        return new String(xor(decode(hex), key), "UTF-8");
    }

    public static String decode(byte[] hex, byte[] key) throws UnsupportedEncodingException {
        return decode(new String(hex, "UTF-8"), key);
    }

    private static byte[] xor(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }
}
