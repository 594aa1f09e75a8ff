package com.connection.util;

import com.connection.auth2.AuthType;
import com.connection.auth2.EncryptedData;
import com.connection.auth2.EncryptedPayload;

/**
 * Encrypts what the app keeps of a login under the key of its auth type.
 */
public interface TokenCipher extends KeyStoreHolder {

    /**
     * @return null when neither the key store nor, where the type allows it, the fallback could
     *         encrypt the bytes
     */
    EncryptedData encrypt(byte[] bytes, AuthType authType);

    /**
     * @return the decrypted bytes with the attributes of the encrypted ones, null on failure
     */
    EncryptedData decrypt(EncryptedData data, AuthType authType);

    /**
     * Decrypts a kept payload (EncryptedPayload.fromBytes).
     */
    default EncryptedPayload decrypt(EncryptedPayload payload, AuthType authType) {
        return decrypt(new EncryptedData(payload.getData(), payload.getAttributes()), authType);
    }
}
