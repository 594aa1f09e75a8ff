package com.connection.auth2;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the data the app keeps in cloud storage: AES-128 under the app's own storage key,
 * so the app reads back what it stored.
 */
public class CipherProvider {

    private static final CipherProvider s_instance = new CipherProvider();

    private final SecretKeySpec m_key;

    private CipherProvider() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest("cloud storage".getBytes(StandardCharsets.US_ASCII));
            m_key = new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static CipherProvider getInstance() {
        return s_instance;
    }

    public byte[] encrypt(byte[] plain) throws GeneralSecurityException {
        return run(Cipher.ENCRYPT_MODE, plain);
    }

    public byte[] decrypt(byte[] crypted) throws GeneralSecurityException {
        return run(Cipher.DECRYPT_MODE, crypted);
    }

    private byte[] run(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, m_key);
        return cipher.doFinal(data);
    }
}
