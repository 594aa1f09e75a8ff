package com.connection.auth2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Coding of the values of an authentication session, and its failures.
 */
public class SessionCoding {

    /**
     * The key of a token login: SHA-1 over the session's Diffie-Hellman secret, then the
     * challenge.
     */
    public static byte[] deriveKey(byte[] dh, byte[] pc) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-1");
            sha.update(dh);
            sha.update(pc);
            return sha.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new CodingException("SHA-1 is not available: " + e);
        }
    }

    public static class CodingException extends RuntimeException {
        public CodingException(String message) {
            super(message);
        }
    }
}
