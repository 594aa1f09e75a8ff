package com.connection.auth2;

/**
 * Encrypted bytes as they are kept, and how they were encrypted: by the key store, or by the
 * fallback key where the key store failed.
 */
public class EncryptedPayload {

    /**
     * The bytes were encrypted by the key store; without it they are the fallback's text.
     */
    public static final int KEY_STORE = 1;

    private final byte[] m_data;
    private final int m_attributes;

    protected EncryptedPayload(byte[] data, int attributes) {
        m_data = data;
        m_attributes = attributes;
    }

    /**
     * Reads back what getBytes gave for data the key store encrypted.
     */
    public static EncryptedPayload fromBytes(byte[] bytes) {
        return new EncryptedPayload(bytes, KEY_STORE);
    }

    public byte[] getBytes() {
        return m_data;
    }

    public byte[] getData() {
        return m_data;
    }

    public int getAttributes() {
        return m_attributes;
    }

    public boolean isKeyStoreEncrypted() {
        return (m_attributes & KEY_STORE) != 0;
    }
}
