/*
 * Encrypts a record holding an OCRA key, serial number and counter under a scrypt key derived from
 * a PIN, and reads it back. storeData2 builds a salt from device build values with getSalt2,
 * derives the key through HashUtils, and encrypts the JSON. It hands the result to StorageHelper
 * and records in PreferenceStore which scrypt implementation (NATIVE or JAVA) and which encryption
 * method were used. readData reads those preferences back to rebuild the same salt and key.
 * decryptData instead tries each method and implementation pair until one yields a record. Debug
 * mode uses separate preference keys and file names prefixed with "test_".
 */
package AlvoVik;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

final class IBKeyStoreUtils {

    static void storeData2(String pin, String initialSalt, String fileName, String value, String value2, int counter, boolean isDebug, StorageHelper storageHelper, PreferenceStore preferenceStore, IBKeyLogger logger) throws RecoveryException, UnsupportedEncodingException, GeneralSecurityException, JSONException {
        if (isDebug) {
            logger.log("IBKey Utils", 1, "storeData() start");
        }
        if (isDebug) {
            // readData applies the same "test_" prefix, so a record written in debug mode can only
            // be read back in debug mode.
            fileName = "test_" + fileName;
        }
        JSONObject jSONObject = new JSONObject();
        jSONObject.put("ocraKey", value2);
        jSONObject.put("serialNo", value);
        jSONObject.put("counter", counter);
        // This is null before the first store. It reaches getSalt2 as 0, but on a write getSalt2
        // ignores the method, so the salt is always built from the serial and initialSalt.
        Integer encryptionMethodValue = isDebug  ? preferenceStore.getInteger("encryptionMethodTesting") : preferenceStore.getInteger("encryptionMethod");
        if (isDebug) {
            logger.log("IBKey Utils", 2, "encryption type stored: " + encryptionMethodValue);
        }
        String salt = getSalt2(isDebug, initialSalt, encryptionMethodValue == null ? 0 : encryptionMethodValue, false, logger);
        // This one check decides both the key derivation and the NATIVE/JAVA value saved next,
        // which computeScryptKey later reads to pick the same scrypt implementation.
        boolean check = HashUtils.isNativeScryptAvailable(logger, isDebug, preferenceStore);
        BigInteger bigInteger = HashUtils.deriveScryptKey(pin, salt, check, isDebug, logger);
        preferenceStore.putString(isDebug ? "scryptEncryptionMethodTesting" : "scryptEncryptionMethod", check ? "NATIVE" : "JAVA");
        // The key is passed as lowercase hex with leading zeros dropped (BigInteger.toString(16));
        // both read paths format the key the same way, so they must stay in step with this.
        String encryptedContent = HashUtils.encrypt(bigInteger.toString(16), jSONObject.toString(), salt, logger);
        if (isDebug) {
            logger.log("IBKey Utils", 2, "storeData() encryptedContent ready");
        }
        storageHelper.checkStoredValue(fileName, encryptedContent, pin);
        // Only a missing method, 2 or 3 is replaced; a stored 4 or 5 is kept.
        // chooseEncryptionMethod reads the NATIVE/JAVA value written above, so this must stay
        // after that write. Both 4 and 5 make a later read rebuild the serial-based salt used
        // here.
        if (encryptionMethodValue == null || encryptionMethodValue == 3 || encryptionMethodValue == 2) {
            int encMethod = chooseEncryptionMethod(isDebug, preferenceStore, logger);
            preferenceStore.putInt(isDebug ? "encryptionMethodTesting" : "encryptionMethod", encMethod);
            logger.log("IBKey Utils", 2, "Completed storeData fileName: " + fileName + "; old encrypt: " + encryptionMethodValue + "; new: " + encMethod);
        }
        if (isDebug) {
            // Logs a SHA-256 hex of initialSalt rather than the value itself.
            logger.log("IBKey Utils", 2, "Completed storeData fileName: " + fileName + " for " + hashForAlgorithm("SHA-256", initialSalt));
        }
    }


    /**
     * Reads the stored NATIVE/JAVA choice and derives the key with decryptionKeySalt. A missing
     * choice, or NATIVE while native scrypt is unavailable, throws RecoveryException; any other
     * stored value takes the Java path. When checkForNative is false nothing is derived and null
     * is returned.
     */
    private static BigInteger computeScryptKey(String password, String salt, String decryptionKeySalt, boolean isDebug, PreferenceStore preferenceStore, boolean checkForNative, IBKeyLogger ibKeyLogger)
            throws RecoveryException, UnsupportedEncodingException, GeneralSecurityException {
        BigInteger bigInteger = null;
        if (checkForNative) {
            String string = preferenceStore.getString(isDebug ? "scryptEncryptionMethodTesting" : "scryptEncryptionMethod");
            if (string == null) {
                throw new RecoveryException("Encryption Method is null");
            }
            boolean nativeAvailable = false;
            if ("NATIVE".equals(string)) {
                nativeAvailable = HashUtils.isNativeScryptAvailable(ibKeyLogger, isDebug, preferenceStore);
            }
            if ("NATIVE".equals(string) && !nativeAvailable) {
                throw new RecoveryException("Encryption Method is null");
            }
            bigInteger = HashUtils.deriveScryptKey(password, decryptionKeySalt, nativeAvailable, isDebug, ibKeyLogger);
        }
        return bigInteger;
    }

    /**
     * NATIVE with native scrypt available gives 5. JAVA or no stored value gives 4. NATIVE without
     * native support throws.
     */
    private static int chooseEncryptionMethod(boolean is_debug, PreferenceStore preferenceStore, IBKeyLogger ibKeyLogger) throws RecoveryException {
        String scryptEmethod = preferenceStore.getString(is_debug ? "scryptEncryptionMethodTesting" : "scryptEncryptionMethod");
        boolean nativeEmethod = false;
        if ("NATIVE".equals(scryptEmethod)) {
            nativeEmethod = HashUtils.isNativeScryptAvailable(ibKeyLogger, is_debug, preferenceStore);
        }
        if ("NATIVE".equals(scryptEmethod) && !nativeEmethod) {
            throw new RecoveryException("Encryption Method is null");
        }
        return nativeEmethod ? 5 : 4;
    }

    /**
     * Shortens a value for logs. Null or empty gives "null". A string of 12 or more characters
     * keeps its first 10, so "abcdefghijkl" becomes "abcdefghij...". A string of 11 or fewer is
     * kept whole, then "..." is appended.
     */
    static String abbreviate(String str) {
        if (str == null || str.isEmpty()) {
            return "null";
        }
        if (str.length() > 11) {
            str = str.substring(0, 10);
        }
        return str + "...";
    }

    /**
     * Tries methods in the order 5, 3, 4, 2, each with NATIVE then JAVA, so at most eight
     * attempts. It returns the first result whose text holds a known set of keys. fileNameW goes
     * to HashUtils.decrypt in the place where readData passes the stored content.
     */
    static JSONObject decryptData(String pinW, String salt, String fileNameW,
            boolean isThisDebug,
            PreferenceStore preferenceStore, IBKeyLogger ibKeyLogger) throws JSONException {

        int[] emethods = {5, 3, 4, 2};
        String[] scryptHasedEmethods = {"NATIVE", "JAVA"};

        for (int i = 0; i < emethods.length; i++) {
            for (int j = 0; j < scryptHasedEmethods.length; j++) {
                String decryptedResult = null;
                try {
                    decryptedResult = decryptWithMethod(
                            pinW,
                            salt,
                            fileNameW,
                            isThisDebug,
                            emethods[i],
                            scryptHasedEmethods[j],
                            preferenceStore, ibKeyLogger);
                } catch (Exception ex) {
                    // Each failure is swallowed so the loop moves on to the next pair; only debug
                    // mode logs it.
                    if (isThisDebug) {
                        ibKeyLogger.log("IBKey Utils", 2, "Decryption attempt with encryptionMethod " + emethods[i] + " and scryptEncryptionMethod " + scryptHasedEmethods[j] + " failed.");
                    }
                    if (isThisDebug) {
                        ibKeyLogger.log("IBKey Utils", 2, "Decryption attempt exception: " + ex.getMessage());
                    }
                }

                if (decryptedResult != null) {
                    // Accepts both key namings; the "ocraKey" form written by storeData2 is
                    // converted to the other.
                    if (decryptedResult.contains("Serial") && decryptedResult.contains("K") && decryptedResult.contains("Counter")) {
                        ibKeyLogger.log("IBKey Utils", 2, "Decryption attempt worked for encryptionMethod " + emethods[i] + " and scryptEncryptionMethod " + scryptHasedEmethods[j]);
                        return new JSONObject(decryptedResult);
                    } else if (decryptedResult.contains("ocraKey") && decryptedResult.contains("serialNo") && decryptedResult.contains("counter")) {
                        // Convert the stored key names to the "K", "Serial", "Counter" format
                        JSONObject jsonObject = new JSONObject(decryptedResult);
                        // Rebuilds the result under the "Counter", "K", "Serial" names, so callers
                        // get one shape whichever naming was stored.
                        JSONObject newJsonObject = new JSONObject();
                        newJsonObject.put("Counter", jsonObject.getString("counter"));
                        newJsonObject.put("K", jsonObject.getString("ocraKey"));
                        newJsonObject.put("Serial", jsonObject.getString("serialNo"));
                        ibKeyLogger.log("IBKey Utils", 2, "Decryption attempt worked for encryptionMethod " + emethods[i] + " and scryptEncryptionMethod " + scryptHasedEmethods[j]);
                        return newJsonObject;
                    }
                }
                if (isThisDebug) {
                    ibKeyLogger.log("IBKey Utils", 2, "Decryption attempt with encryptionMethod " + emethods[i] + " and scryptEncryptionMethod " + scryptHasedEmethods[j] + " failed.");
                }
                if (isThisDebug) {
                    // Only the length is logged, the decrypted content may hold the key
                    ibKeyLogger.log("IBKey Utils", 2, "Decryption attempt result: " + (decryptedResult == null ? "null" : decryptedResult.length() + " chars"));
                }
            }
        }

        // Reached when every pair threw, returned null or gave text with neither key set.
        ibKeyLogger.log("IBKey Utils", 4, "All decryption attempts failed for the given PIN and UUID. Returning null.");
        return null;
    }

    /**
     * decryptWithMethod writes scryptEMethod under both the debug and the normal key, because
     * computeScryptKey reads whichever key isThisDebug selects. That value stays stored after the
     * call, so decryptData leaves the last pair it tried in the preferences. The salt is built
     * with isReadOp true, so emethod selects the salt source.
     */
    static String decryptWithMethod(String pinW,
            String salt,
            String fileNameW,
            boolean isThisDebug,
            int emethod,
            String scryptEMethod,
            PreferenceStore preferenceStore,
            IBKeyLogger ibKeyLogger) throws RecoveryException, UnsupportedEncodingException, GeneralSecurityException {

        preferenceStore.putString("scryptEncryptionMethodTesting", scryptEMethod);
        preferenceStore.putString("scryptEncryptionMethod", scryptEMethod);

        String decryptioKeySalt2_1 = getSalt2(isThisDebug, salt, emethod, true, ibKeyLogger);
        BigInteger computeScryptKey_2 = computeScryptKey(
                pinW,
                salt,
                decryptioKeySalt2_1,
                isThisDebug,
                preferenceStore,
                true,
                ibKeyLogger);

        return HashUtils.decrypt(computeScryptKey_2.toString(16), decryptioKeySalt2_1, fileNameW, ibKeyLogger);
    }

    /**
     * Unlike decryptData, this trusts the stored method: if none is stored it returns null before
     * any key work. The key comes from the stored NATIVE/JAVA choice, and the file name gets the
     * same "test_" prefix that storeData2 uses. A missing file gives null, while a failed
     * decryption or bad JSON is thrown to the caller.
     */
    static JSONObject readData(
            String str,
            String str2,
            String str3,
            boolean z,
            StorageHelper storageHelper,
            PreferenceStore preferenceStore,
            IBKeyLogger ibKeyLogger)
            throws RecoveryException,
            UnsupportedEncodingException,
            GeneralSecurityException,
            JSONException {
        if (z) {
            str3 = "test_" + str3;
        }
        String str4 = z ? "encryptionMethodTesting" : "encryptionMethod";
        Integer num = preferenceStore.getInteger(str4);
        if (num == null) {
            ibKeyLogger.log("IBKey Utils", 3, "No encryptionTypeStored method found: " + str4 + " Returning null.");
            return null;
        }
        String salt = getSalt2(z, str2, num, true, ibKeyLogger);
        BigInteger computeScryptKey = computeScryptKey(str, str2, salt, z, preferenceStore, true, ibKeyLogger);
        String readStoredValue = storageHelper.readStoredValue(str3, str);
        if (readStoredValue == null) {
            ibKeyLogger.log("IBKey Utils", 3, "No file by the name of " + str3 + " was found. Returning null.");
            return null;
        }
        String string = HashUtils.decrypt(computeScryptKey.toString(16), salt, readStoredValue, ibKeyLogger);
        return new JSONObject(string);
    }

    /**
     * Picks a source string, then returns its SHA-256 as unsigned hex with leading zero digits
     * dropped. On a write the source is always the serial, "31" and initialSalt. On a read, 2 or 3
     * gives DISPLAY, "31", MODEL, "31" and initialSalt; 4 or 5 gives the serial form; any other
     * value, such as 1, keeps the fixed default string. For example, a read with 3 makes the first
     * test false and takes the else branch.
     */
    private static String getSalt2(boolean isDebug, String initialSalt, int encMethod, boolean isReadOp, IBKeyLogger ibKeyLogger) {
        if (isDebug) {
            ibKeyLogger.log("IBKey Utils", 1, "getSalt() start");
        }
        String uuid = "23aqg";
        if (!(encMethod == 3 || encMethod == 2) || !isReadOp) {
            if (encMethod == 5 || encMethod == 4 || !isReadOp) {
                // The serial part is a fixed literal when the logger's isDebug() is true,
                // otherwise Build.SERIAL. That flag is separate from the isDebug parameter.
                uuid = (ibKeyLogger.isDebug() ? "05157df51c35c338" : android.os.Build.SERIAL) + "31" + initialSalt;
                if (isDebug) {
                    ibKeyLogger.log("IBKey Utils", 2, "getSalt salt2: " + uuid + " ; serial: " + android.os.Build.SERIAL + " ; " + android.os.Build.MODEL + " ; encryptionTypeStored : " + encMethod + " ; isRead: " + isReadOp);
                }
            } else if (isDebug) {
                ibKeyLogger.log("IBKey Utils", 2, "getSalt salt default: " + uuid + " ; encryptionTypeStored : " + encMethod + " ; isRead: " + isReadOp);
            }
        } else {
            uuid = android.os.Build.DISPLAY + "31" + android.os.Build.MODEL + "31" + initialSalt;
            ibKeyLogger.log("IBKey Utils", 2, "getSalt salt: " + uuid + " ; model: " + android.os.Build.MODEL + " ; " + android.os.Build.DISPLAY + " ; encryptionTypeStored: " + encMethod + " ; isRead: " + isReadOp);
        }
        try {
            // getBytes uses the platform default charset; if SHA-256 is not available the method
            // returns null.
            return new BigInteger(1, CryptoUtils.digest("SHA-256", uuid.getBytes())).toString(16);
        } catch (NoSuchAlgorithmException e) {
            ibKeyLogger.log("IBKey Utils", 4, "hashSHA256 getHashForAlgo() exception");
            return null;
        }
    }

    /**
     * Only the exact name "SHA-1" selects SHA-1; null or any other name falls back to SHA-256. A
     * null digest yields "0".
     */
    static String hashForAlgorithm(String algorithm, String input) throws NoSuchAlgorithmException {
        byte[] digest;
        if (algorithm != null && algorithm.equals("SHA-1")) {
            digest = CryptoUtils.digest("SHA-1", input.getBytes());
        } else {
            digest = CryptoUtils.digest("SHA-256", input.getBytes());
        }
        return digest != null ? new BigInteger(1, digest).toString(16) : "0";
    }
}
