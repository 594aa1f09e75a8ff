package com.connection.auth2;

import com.connection.util.HexCodec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The service password of a logon, sent as its MD5 hex.
 */
public class AuthSettings {

    public static final AuthSettings DEFAULT = new AuthSettings("");

    private final String m_password;

    public AuthSettings(String password) {
        m_password = password;
    }

    public String getPasswordHash() {
        try {
            return HexCodec.encode(MessageDigest.getInstance("MD5").digest(m_password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
