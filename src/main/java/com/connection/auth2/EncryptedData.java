package com.connection.auth2;

import java.nio.charset.StandardCharsets;

/**
 * The result of a token cipher: the encrypted (or decrypted) bytes and the attributes of their
 * encryption.
 */
public class EncryptedData extends EncryptedPayload {

    public EncryptedData(byte[] data, int attributes) {
        super(data, attributes);
    }

    public static EncryptedData fromKeyStore(byte[] data) {
        return new EncryptedData(data, KEY_STORE);
    }

    /**
     * The text the fallback key made of the data.
     */
    public static EncryptedData fromFallback(String encoded) {
        return new EncryptedData(encoded.getBytes(StandardCharsets.UTF_8), 0);
    }
}
