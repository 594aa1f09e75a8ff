package AlvoVik;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Encodings of the payloads other apps hand to IB Key.
 */
final class Codec {

    /**
     * A challenge payload from mobile TWS is URL-safe Base64 of its JSON text.
     */
    static final class PayloadDecoder {
        static String decode(String payload) {
            return new String(Base64.decode(payload, Base64.URL_SAFE), StandardCharsets.UTF_8);
        }
    }
}
