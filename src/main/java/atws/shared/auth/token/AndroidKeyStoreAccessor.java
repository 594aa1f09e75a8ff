/*
 * Encrypts and decrypts token data with RSA key pairs held in the Android KeyStore, using one
 * alias per group of AuthType values. When the KeyStore path fails and the AuthType allows it, the
 * data is instead Base64-encoded and run through HexCodec with the app's fallback key. encrypt
 * first makes sure a key exists for the alias (ensureKeyFor, then generateKeyForToken, then
 * generateStoreKey), and then encrypts with the public key from that entry's certificate. decrypt
 * picks the KeyStore or fallback path from a flag on the incoming EncryptedData. The constructor
 * loads a single KeyStore instance that all methods share, and computeExpiryMillis sets a Sunday 1
 * AM expiry for TST_TOKEN keys.
 */
package atws.shared.auth.token;

import android.content.Context;
import android.os.Build;
import android.security.KeyChain;
import android.security.KeyPairGeneratorSpec;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;
import android.text.format.DateUtils;
import android.util.Base64;

import utils.AppLogger;
import atws.shared.app.AppState;
import utils.ConfigFlag;
import utils.Logger;

import atws.shared.services.ServiceLocator;
import atws.shared.ui.component.RenderProfiler;

import com.connection.auth2.AuthType;
import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.DateFormats;
import com.connection.auth2.EncryptedData;
import com.connection.util.HexCodec;
import com.connection.util.TokenCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.security.auth.x500.X500Principal;

/**
 * Supports access to native Android KeyStore API.
 */

public class AndroidKeyStoreAccessor implements TokenCipher {

    /**
     * When enabled, encryptWithAlias throws a KeyStoreException before any key is loaded.
     * encrypt() then takes its fallback branch, or returns null when the AuthType does not allow
     * fallback.
     */
    public static final ConfigFlag encryptFailureSimulator = new ConfigFlag("Android native Key Store API Failure simulation BZ99573/99580");

    /**
     * When enabled, decryptWithAlias throws before touching the key, and decrypt() catches it and
     * returns null for KeyStore-encrypted input. Fallback-encoded input is not affected.
     */
    public static final ConfigFlag decryptFailureSimulator = new ConfigFlag("Android native Key Store API Failure simulation BZ99573/99580");

    private final AppLogger log = new AppLogger("KeyStoreAccessor:");

    /**
     * Loaded once in the constructor and used by every key lookup, generation and deletion in this
     * class.
     */
    private volatile KeyStore keyStore;

    public AndroidKeyStoreAccessor() throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        // Loading with a null parameter is how the AndroidKeyStore provider is initialised, since
        // it has no file or password. Any failure here propagates, so no instance exists without a
        // loaded store.
        keyStore = KeyStore.getInstance("AndroidKeyStore");
        keyStore.load(null);
        logKeyAliases("Key store init done!");
    }

    protected boolean isDebugLogging() {
        return AuthenticationHandler.getVerbose();
    }

    /**
     * On API 23 and later it inspects only the first alias the store enumerates and asks KeyInfo
     * whether that private key lives in secure hardware. An empty store or any exception yields
     * false. Below API 23 it instead asks KeyChain whether RSA keys are bound to the device.
     */
    protected boolean isHardwareBackedKeyStore() throws KeyStoreException {
        boolean hardwareSecureAndroidKeyStore = false;
        if (supportsKeyGenParameterSpec()) {
            Enumeration<String> aliases = keyStore.aliases();
            if (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                try {
                    KeyStore.PrivateKeyEntry entry = loadPrivateKeyEntry(alias);
                    PrivateKey priKey = entry.getPrivateKey();
                    KeyFactory keyFact = KeyFactory.getInstance(priKey.getAlgorithm(), "AndroidKeyStore");
                    KeyInfo keyPairInfo = keyFact.getKeySpec(priKey, KeyInfo.class);
                    hardwareSecureAndroidKeyStore = keyPairInfo.isInsideSecureHardware();
                } catch (Exception e) {
                    Logger.logException("isHardwareBackedKeyStore error: " + e, e);
                }
            }
        } else {
            hardwareSecureAndroidKeyStore = KeyChain.isBoundKeyAlgorithm(KeyProperties.KEY_ALGORITHM_RSA);
        }
        return hardwareSecureAndroidKeyStore;
    }

    /**
     * Simple name is alias in KeyStore, ie TST.
     */
    public boolean generateKeyForToken(AuthType authType, long keyExpiryDatetimeMillis, boolean forceRegen, Context context) {
        // The alias comes from getAliasForToken. Passing 0 as the expiry lets generateStoreKey
        // derive it from the AuthType.
        return generateStoreKey(authType, getAliasForToken(authType), keyExpiryDatetimeMillis, forceRegen, context);
    }

    /**
     * Returns true without generating anything when a key already exists under alias and
     * forceRegen is false, whatever that key's validity dates are. With forceRegen the old entry
     * is deleted and a new pair is generated. Any exception during generation is logged and yields
     * false.
     */
    public boolean generateStoreKey(AuthType authType, String alias, long keyExpiryDatetimeMillis, boolean forceRegen, Context context) {
        boolean success = false;
        // Zero means derive the expiry: TST_TOKEN gets the coming Sunday 1 AM, and every other
        // type gets 0 again, which becomes the 15-year default below.
        if (keyExpiryDatetimeMillis == 0l) {
            keyExpiryDatetimeMillis = getExpiryForToken(authType);
        }

        try {
            if (keyStore.containsAlias(alias)) {
                if (forceRegen) {
                    deleteKey(alias);
                } else {
                    return true;
                }
            }

            Calendar start = Calendar.getInstance();
            Calendar end = Calendar.getInstance();
            end.add(Calendar.YEAR, 15);
            Date startDate = start.getTime();
            // Any non-positive expiry selects now plus 15 years. For example, a key created with
            // expiry 0 gets a certificate valid for 15 years from today.
            Date endDate = (keyExpiryDatetimeMillis > 0 ? new Date(keyExpiryDatetimeMillis) : end.getTime());

            log.log(String.format("KeyStoreAccessor.generateStoreKey for \"%s\" start date=\"%s\", end date=\"%s\"", authType, DateFormats.DATE_TIME_FORMAT.format(startDate), DateFormats.DATE_TIME_FORMAT.format(endDate)), true);

            RenderProfiler timer = new RenderProfiler();
            timer.start();
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "AndroidKeyStore");
            // API 23 and later use KeyGenParameterSpec, which limits the key to encrypt and
            // decrypt with PKCS#1 padding, matching the RSA/ECB/PKCS1Padding cipher in
            // encryptWithAlias and decryptWithAlias. Older releases use KeyPairGeneratorSpec,
            // which needs the Context and a certificate subject. Both produce a 2048-bit RSA pair
            // with serial number 10 and the same validity window.
            generator.initialize(
                    supportsKeyGenParameterSpec() ?
                            new KeyGenParameterSpec.Builder(alias,
                                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                                    .setDigests(KeyProperties.DIGEST_SHA256,
                                            KeyProperties.DIGEST_SHA512)
                                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_RSA_PKCS1)
                                    .setCertificateSerialNumber(BigInteger.TEN)
                                    .setCertificateNotBefore(startDate)
                                    .setCertificateNotAfter(endDate)
                                    .setKeySize(2048)
                                    .build() :
                            new KeyPairGeneratorSpec.Builder(context)
                                    .setAlias(alias)
                                    .setSubject(new X500Principal("CN=Example Company, O=EC"))
                                    .setSerialNumber(BigInteger.TEN)
                                    .setStartDate(startDate)
                                    .setEndDate(endDate)
                                    .setKeySize(2048)
                                    .build());


            // Generating the pair also stores it in the AndroidKeyStore under the alias given in
            // the spec. No other line writes the entry.
            KeyPair keyPair = generator.generateKeyPair();
            timer.stop();
            log.log("Generated " + alias + " New spec:" + supportsKeyGenParameterSpec() + " " + timer.getDuration(), true);
            if (isDebugLogging()) {
                log.log("\n prk=" + keyPair.getPrivate() + "\n puk=" + keyPair.getPublic(), true);
            }
            success = true;
        } catch (Exception e) {
            log.logException("Failed to generate key store key!", e);
            success = false;
        }
        return success;
    }

    protected boolean supportsKeyGenParameterSpec() {
        return Build.VERSION.SDK_INT >= 23;
    }

    /**
     * After deletion containsAlias is false for this alias, so the next generateStoreKey call
     * creates a fresh pair.
     */
    protected void deleteKey(String alias) throws KeyStoreException {
        keyStore.deleteEntry(alias);
        logKeyAliases("Key deleted!");
    }

    private byte[] encryptForToken(AuthType authType, byte[] bb) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, NoSuchPaddingException {
        return encryptWithAlias(getAliasForToken(authType), bb);
    }

    /**
     * Encrypts with the public key taken from the certificate of the alias's private key entry, so
     * that entry must exist; an unknown alias leaves loadPrivateKeyEntry with null and the call
     * throws. The whole input goes through the cipher stream, and the output is collected once the
     * stream is closed.
     */
    protected byte[] encryptWithAlias(String alias, byte[] bb) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, NoSuchPaddingException {
        byte[] output = null;
        if (encryptFailureSimulator.isEnabled()) {
            throw new KeyStoreException("Simulated Encryption exception (BZ99573/99580)");
        }
        PublicKey publicKey = loadPrivateKeyEntry(alias).getCertificate().getPublicKey();
        Cipher input = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        input.init(Cipher.ENCRYPT_MODE, publicKey);

        ByteArrayOutputStream os = new ByteArrayOutputStream();
        CipherOutputStream cipherOutputStream = new CipherOutputStream(os, input);
        cipherOutputStream.write(bb);
        // Closing the stream runs the cipher's final step. Reading os before close would give
        // incomplete or empty output.
        cipherOutputStream.close();
        output = os.toByteArray();
        log.log("data encrypted", true);
        return output;
    }

    public KeyStore.PrivateKeyEntry getKeyEntry(AuthType authType) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        return loadPrivateKeyEntry(getAliasForToken(authType));
    }

    /**
     * Passing a null protection parameter is how AndroidKeyStore entries are read. getEntry
     * returns null for an unknown alias, and ensureKeyFor treats that null as no key yet.
     */
    private KeyStore.PrivateKeyEntry loadPrivateKeyEntry(String alias) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException {
        return (KeyStore.PrivateKeyEntry) keyStore.getEntry(alias, null);
    }

    private byte[] decryptForToken(AuthType authType, byte[] bytes) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, NoSuchPaddingException {
        return decryptWithAlias(getAliasForToken(authType), bytes);
    }

    /**
     * Mirrors encryptWithAlias, using the private key and the same transformation. The plaintext
     * is read one byte at a time from the cipher stream into a list, then copied into an array of
     * its exact length.
     */
    protected byte[] decryptWithAlias(String alias, byte[] byteInput) throws IOException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableEntryException, NoSuchPaddingException {
        byte[] output = null;

        if (decryptFailureSimulator.isEnabled()) {
            throw new KeyStoreException("Simulated Decryption Exception (BZ99573/99580)");
        }

        PrivateKey privateKey = loadPrivateKeyEntry(alias).getPrivateKey();
        Cipher output1 = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        output1.init(Cipher.DECRYPT_MODE, privateKey);

        CipherInputStream cipherInputStream = new CipherInputStream(new ByteArrayInputStream(byteInput), output1);
        ArrayList<Byte> bb = new ArrayList<Byte>();
        int ch;
        // read() returns -1 only at end of stream. Every other value is one byte in 0..255, which
        // the cast narrows back to a signed byte.
        while ((ch = cipherInputStream.read()) != -1) {
            bb.add((byte) ch);
        }
        output = new byte[bb.size()];
        for (int i = 0; i < output.length; i++) {
            output[i] = bb.get(i);
        }
        log.log("data decrypted", true);
        return output;
    }

    /**
     * Alias names are gathered only in verbose mode. Otherwise the status is logged with an empty
     * list, "[]".
     */
    private void logKeyAliases(String status) throws KeyStoreException {
        ArrayList<String> aliasList = new ArrayList<String>();
        if (isDebugLogging()) {
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                aliasList.add(aliases.nextElement());
            }
        }
        log.log(status + "\n" + aliasList.toString(), true);
    }

    /**
     * NONE, K_IN_MEMORY, SOFT_TOKEN and PERM_TOKEN share the common alias, while TST_TOKEN and
     * TST_PIN_TOKEN each get their own. Any other type logs an error and returns null, which the
     * callers then use as the alias.
     */
    private static String getAliasForToken(AuthType authType) {
        String aliasStr = null;
        if (authType == AuthType.NONE || authType == AuthType.K_IN_MEMORY || authType == AuthType.SOFT_TOKEN || authType == AuthType.PERM_TOKEN) {
            aliasStr = KeyAlias.COMMON_NONE_EXPIRED_KEY_STORE_ALIAS.getAlias();
        } else if (authType == AuthType.TST_TOKEN) {
            aliasStr = KeyAlias.FINGERPRINT_TST_KEY_STORE_ALIAS.getAlias();
        } else if (authType == AuthType.TST_PIN_TOKEN) {
            aliasStr = KeyAlias.PIN_TST_KEY_STORE_ALIAS.getAlias();
        }

        if (aliasStr == null) {
            Logger.logError("Failed to provide keystore alias for token:" + authType);
        }
        return aliasStr;
    }

    /**
     * Only TST_TOKEN keys expire at the coming Sunday 1 AM. TST_PIN_TOKEN and the shared key get
     * 0, which generateStoreKey turns into the 15-year default.
     */
    private static long getExpiryForToken(AuthType authType) {
        return (authType == AuthType.TST_TOKEN ? getExpiryMillis(true) : 0L);
    }

    protected static long getExpiryMillis(boolean is1AmNextDay) {
        return computeExpiryMillis(is1AmNextDay, Calendar.getInstance());
    }

    /**
     * Finds a Sunday 1 AM relative to current, which it also uses and changes as its working
     * calendar. Searching forward returns the next Sunday 1 AM after now, and searching backward
     * returns the latest one not after now. Example: Wednesday 15:00 forward steps through
     * Thursday, Friday and Saturday to Sunday and returns that Sunday 01:00; the same Wednesday
     * backward returns the previous Sunday 01:00.
     */
    protected static long computeExpiryMillis(boolean is1AmNextDay, Calendar current) {
        long currentTimeMillis = current.getTimeInMillis();
        boolean isSunday = current.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
        /**
         * Logic below moves day by day (forward or backward) until a Sunday is reached, then sets 1 AM.
         * The current Sunday is used only when its 1 AM lies on the requested side of now.
         */
        boolean isFurtherRegen = false;
        if (isSunday) {
            setToOneAm(current);
            if (is1AmNextDay) {
                // On a Sunday at 02:00, today's 1 AM has passed, so the search moves on to the
                // following Sunday; at 00:30, today's 1 AM is kept.
                isFurtherRegen = currentTimeMillis >= current.getTimeInMillis();
            } else {
                // Searching backward keeps today's 1 AM once it has passed. At 00:30 it goes back
                // to the previous Sunday instead.
                isFurtherRegen = currentTimeMillis < current.getTimeInMillis();
            }
            // Restores the original time, because setToOneAm above was only needed for the
            // comparison and the day stepping must start from now.
            current.setTimeInMillis(currentTimeMillis);
        } else {
            isFurtherRegen = true;
        }

        if (isFurtherRegen) {
            while (isFurtherRegen) {
                // Steps by 24 hours in the chosen direction. The time of day is set afterwards by
                // setToOneAm.
                long nextDay = current.getTimeInMillis() + (is1AmNextDay ? 1 : -1) * DateUtils.DAY_IN_MILLIS;
                current.setTimeInMillis(nextDay);
                isFurtherRegen = current.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY;
            }
        }
        setToOneAm(current);
        return current.getTimeInMillis();
    }

    /**
     * Only hour, minute and second are set, so the millisecond field keeps whatever value the
     * input time had.
     */
    private static void setToOneAm(Calendar current) {
        current.set(Calendar.HOUR_OF_DAY, 1);
        current.set(Calendar.MINUTE, 0);
        current.set(Calendar.SECOND, 0);
    }

    /**
     * Ensures keys are generated.
     */
    public void ensureKeys(Context context) {
        // Only the shared key used by NONE and the other common types is created up front. Keys
        // for the TST types are created when encrypt() first needs them.
        ensureKeyFor(AuthType.NONE, context);
    }

    /**
     * A null entry means the alias has no key, so one is generated with the derived expiry and
     * without replacing anything. Every Throwable is logged rather than rethrown, so callers carry
     * on.
     */
    private void ensureKeyFor(AuthType authType, Context context) {
        try {
            if (getKeyEntry(authType) == null) {
                generateKeyForToken(authType, 0l, false, context);
            }
        } catch (Throwable th) {
            Logger.logException(String.format("Failed generate key for %s", authType), th);
        }
    }

    /**
     * Fixed KeyStore alias names. Changing a value leaves keys already stored under the old name
     * unused, and data encrypted with them can no longer be decrypted here.
     */
    private enum KeyAlias {
        COMMON_NONE_EXPIRED_KEY_STORE_ALIAS("COMMON_NONE_EXPIRED_KEY"),
        FINGERPRINT_TST_KEY_STORE_ALIAS("TST"),
        PIN_TST_KEY_STORE_ALIAS("PIN_TST");

        private final String alias;

        private String getAlias() {
            return this.alias;
        }

        private KeyAlias(String alias1) {
            alias = alias1;
        }
    }

    /**
     * Returns KeyStore-encrypted data when possible. Otherwise, if authType.allowsFallback(), the
     * bytes are Base64-encoded, passed through HexCodec with the app's fallback key and marked as
     * fallback data. Returns null when both paths fail or fallback is not allowed.
     */
    @Override
    public EncryptedData encrypt(byte[] bytesToEncrypt, AuthType authType) {
        AndroidKeyStoreAccessor spykeyAccessor = this;
        // Creates the key for this type's alias if it is missing, using the application context
        // that the pre-23 spec needs. An existing key is reused as it is.
        spykeyAccessor.ensureKeyFor(authType, ServiceLocator.getApplicationProvider().getApplication().getApplicationContext());
        EncryptedData encryptedData = null;
        try {
            encryptedData = EncryptedData.fromKeyStore(encryptForToken(authType, bytesToEncrypt));
        }
        catch (Throwable ts) {
            Logger.logException(String.format("KeyStoreAccessor:failed to encrypt data by key=%s", authType), ts);
        }
        if (encryptedData == null && authType.allowsFallback()) {
            try {
                byte[] encoded = Base64.encode(bytesToEncrypt, 0);
                // Base64 output is ASCII, so reading it as UTF-8 gives exactly the characters that
                // decrypt() later turns back into bytes.
                encryptedData = EncryptedData.fromFallback(HexCodec.encode(new String(encoded, "UTF-8"), AppState.getInstance().getFallbackKey().getBytes()));
                Logger.logInfo(String.format("KeyStoreAccessor:%s encrypted by fallback case", authType));
            } catch (Throwable t) {
                Logger.logException(String.format("KeyStoreAccessor:failed to fallback-encrypt data by key=%s", authType), t);
            }
        }

        return encryptedData;
    }

    /**
     * Chooses the path from how dataIn was produced, not from authType. KeyStore data is
     * RSA-decrypted with the alias for authType, so it must come back with a type from the same
     * alias group it was encrypted under. Other data reverses the fallback: HexCodec decode with
     * the fallback key, then Base64 decode. The plaintext is returned in an EncryptedData carrying
     * dataIn's attributes, or null on any failure.
     */
    @Override
    public EncryptedData decrypt(EncryptedData dataIn, AuthType authType) {
        byte[] encrypted, decrypted = null;
        if (dataIn.isKeyStoreEncrypted()) {
            try {
                encrypted = dataIn.getData();
                decrypted = decryptForToken(authType, encrypted);
            } catch (Exception e) {
                Logger.logException(String.format("Failed to decrypt dataIn by key=%s", authType), e);
            }
        } else {
            try {
                encrypted = dataIn.getData();
                encrypted = HexCodec.decode(encrypted, AppState.getInstance().getFallbackKey().getBytes()).getBytes("UTF-8");
                decrypted = Base64.decode(encrypted, 0);
            } catch (Throwable t) {
                Logger.logError(String.format("KeyStoreAccessor:failed to fallback-decrypt data by key=%s", authType));
            }
        }

        return decrypted != null ? new EncryptedData(decrypted, dataIn.getAttributes()) : null;
    }
}
