package com.connection.cipher;

/**
 * One direction of the secure channel: the encryptor turns a message into its protected text,
 * the decryptor checks and opens such a text.
 */
public interface MessageCipher {

    boolean isReady();

    default boolean isValid() {
        return isReady();
    }

    /**
     * @return the protected text, or null on failure
     */
    String encrypt2(String msg);

    /**
     * @return the plain bytes, or null when the text is malformed or its MAC does not match
     */
    byte[] decrypt2(String msg);

    default String encode(String msg) {
        return encrypt2(msg);
    }

    default byte[] decrypt(String msg) {
        return decrypt2(msg);
    }
}
