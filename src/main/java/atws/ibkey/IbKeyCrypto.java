/*
 * Wraps the Android key store accessor as a lazily created shared instance that encrypts and
 * decrypts strings. A string becomes UTF-8 bytes, is encrypted with AuthType.NONE and is then
 * Base64-encoded; decryption runs the same steps in reverse. Both static helpers log any exception
 * and return null instead of throwing.
 */
package atws.ibkey;

import android.util.Base64;

import utils.AppLogger;

import atws.shared.app.AppUtils;
import atws.shared.auth.token.AndroidKeyStoreAccessor;

import com.connection.auth2.AuthType;
import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.EncryptedPayload;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

public class IbKeyCrypto extends AndroidKeyStoreAccessor {
    private static AppLogger logger = new AppLogger("KSA");
    /**
     * Set once in the constructor from isHardwareBackedKeyStore and never refreshed.
     */
    private final boolean supported;
    private static IbKeyCrypto instance;

    public boolean isSupported() {
        return supported;
    }

    public static IbKeyCrypto getInstance() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // The instance is created on the first call and reused afterwards. If the constructor
        // throws, the exception propagates and instance stays null, so the next call tries again.
        if (instance == null) {
            instance = new IbKeyCrypto();
        }
        return instance;
    }

    private IbKeyCrypto() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        supported = isHardwareBackedKeyStore();
    }

    @Override
    protected boolean isDebugLogging() {
        return AppUtils.isDebug() || AuthenticationHandler.getVerbose();
    }

    /**
     * A null data throws inside the try and, like any other failure, makes the method return null.
     */
    public static String encryptString(final String data) {
        String encryptedStr = null;
        try {
            byte[] bytes = data.getBytes("UTF-8");
            final byte[] encrypted = getInstance().encrypt(bytes, AuthType.NONE).getBytes();
            encryptedStr = Base64.encodeToString(encrypted, 0);
        } catch (Exception e) {
            logger.error("encryptString error:  " + e, e);
        }
        return encryptedStr;
    }

    public static String decryptString(final String encrypted) {
        String decoded = null;
        // A null input returns null without touching the key store, and so do a decrypt failure
        // and a null decrypt result.
        if (encrypted != null) {
            try {
                final EncryptedPayload encryptedPayload = EncryptedPayload.fromBytes(Base64.decode(encrypted, 0));
                final EncryptedPayload decryptedBytes = getInstance().decrypt(encryptedPayload, AuthType.NONE);
                if (decryptedBytes != null) {
                    final byte[] output = decryptedBytes.getBytes();
                    decoded = new String(output, 0, output.length, "UTF-8");
                }
            } catch (Exception e) {
                logger.error("decryptString error:  " + e, e);
            }
        }
        return decoded;
    }
}
