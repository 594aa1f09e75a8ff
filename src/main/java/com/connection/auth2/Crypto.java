package com.connection.auth2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The 16-byte digest of the password challenge.
 */
public class Crypto {

    private final MessageDigest m_md5;

    private Crypto() throws NoSuchAlgorithmException {
        m_md5 = MessageDigest.getInstance("MD5");
    }

    public static Crypto getInstance() throws NoSuchAlgorithmException {
        return new Crypto();
    }

    public byte[] digest(byte[] data) {
        return m_md5.digest(data);
    }
}
