package utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64: encode gives the text of a string's UTF-8 bytes, decode the bytes of Base64 text.
 */
public class Base64Codec {
    public static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] decode(byte[] base64) {
        return Base64.getDecoder().decode(base64);
    }
}
