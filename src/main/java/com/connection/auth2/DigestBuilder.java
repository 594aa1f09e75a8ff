package com.connection.auth2;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 over the parts given in order.
 */
public class DigestBuilder {

    private final MessageDigest m_sha;

    private DigestBuilder() throws NoSuchAlgorithmException {
        m_sha = MessageDigest.getInstance("SHA-1");
    }

    public static DigestBuilder getInstance() throws NoSuchAlgorithmException {
        return new DigestBuilder();
    }

    public DigestBuilder update(byte[] data) {
        m_sha.update(data);
        return this;
    }

    /** The digest of the data alone: the one-way form under which keys are stored. */
    public byte[] encrypt(byte[] data) {
        return update(data).digest();
    }

    public byte[] digest() {
        return m_sha.digest();
    }
}
