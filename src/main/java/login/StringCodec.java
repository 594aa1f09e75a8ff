package login;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Text kept in storage as Base64 of its UTF-8 bytes.
 */
public class StringCodec {

    public static String encode(String value) {
        return value == null ? null : Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * @return null for null or for text that is no Base64
     */
    public static String decode(String value) {
        try {
            return value == null ? null : new String(Base64.getDecoder().decode(value), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
