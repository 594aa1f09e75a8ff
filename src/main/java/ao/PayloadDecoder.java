package ao;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * Reads the content of a file a web app's channel downloads (its FD field: the text in Base64).
 */
public final class PayloadDecoder {
    private PayloadDecoder() {
    }

    public static String decode(String data) {
        return new String(Base64.decode(data, Base64.DEFAULT), StandardCharsets.UTF_8);
    }
}
