package AlvoVik;

import java.security.NoSuchAlgorithmException;

import org.json.JSONObject;

final class PhoneAuthUtils {

  /**
   * Callback prefixes accepted by verifyTwsCallback; the match is case-insensitive and checks only
   * the start of the callback.
   */
  private static String[] allowedSchemes = { "ibtws://", "httws://", "ipadtws://", "atprotws://", "lynxtrader://",
                                             "tttws://" };


  /**
   * Returns false when verifier is null. Otherwise challenge must be non-null, or toCharArray
   * throws NullPointerException.
   */
  static boolean verifyTwsChallenge(boolean debug, String challenge, String saltHex, String verifier,
      IBKeyLogger preferences) throws NoSuchAlgorithmException {

    /* 1. Concatenate all digits in `challenge`.
     * 2. Hash digits + salt.
     * 3. If verifier exists, compare to hash. */

    if (debug) {
      preferences.log("IBKey PhoneAuthUtils", 1, "phoneAuthVerifyTWSChallenge() called");
    }

    boolean returnValue = false;

    if (verifier == null) {
      if (debug) {
        preferences.log("IBKey PhoneAuthUtils", 2, " null verifier");
      }
    }

    else {
      // Get only numbers in challenge and concatenates them.
      StringBuilder digits = new StringBuilder();
      // Non-digits are dropped, so "12-34" becomes "1234".
      for (char c : challenge.toCharArray()) {
        if (Character.isDigit(c)) {
          digits.append(c);
        }
      }

      // The digit string is parsed as hex, so "1234" becomes the bytes 0x12 0x34, which are hashed
      // before the salt bytes.
      String hashed = HashUtils.hashBytes("SHA-1", new byte[][] { CryptoUtils.hexToBytes(digits.toString()),
          CryptoUtils.hexToBytes(saltHex) }).toUpperCase();

      if (debug) {
        preferences.log("IBKey PhoneAuthUtils", 2, "  hashed: " + hashed);
      }

      if (debug) {
        preferences.log("IBKey PhoneAuthUtils", 2, "verifier: " + verifier);
      }

      // The comparison ignores case, so a lowercase hex verifier still matches the uppercased
      // hash.
      returnValue = verifier.equalsIgnoreCase(hashed);
    }

    return returnValue;
  }


  static boolean verifyTwsCallback(boolean debug, String callback, IBKeyLogger preferences) {

    boolean returnValue = false;

    if (debug) {
      preferences.log("IBKey PhoneAuthUtils", 1, "phoneAuthVerifyTWSCallback() called");
    }

    for (int i = 0; i < allowedSchemes.length; i++) {
      if (callback.regionMatches(true, 0, allowedSchemes[i], 0, allowedSchemes[i].length())) {
        returnValue = true;
        break;
      }
    }

    return returnValue;
  }


  /**
   * Returns false when no hashed UUID has been saved yet, so a fresh install never triggers a
   * wipe.
   */
  static boolean verifyHashedUuid(boolean debug, String uuid, PreferenceStore preferences, IBKeyLogger logger)
      throws NoSuchAlgorithmException {

    /* Returns whether the saved hashed UUID differs from the hash of `uuid`. If it does, the stored
     * encryption method preference is removed. */

    boolean needToWipeEncryptionInfo = false;
    String h1UUID = preferences.getString("HASHED_1_UUID");

    if (debug) {
      logger.log("IBKey PhoneAuthUtils", 2, "saved hashed UUID: " + h1UUID);
    }

    if (h1UUID == null) {
      logger.log("IBKey PhoneAuthUtils", 3, "Warning: No hashed UUID saved in preferences" + h1UUID);
    }

    else {
      needToWipeEncryptionInfo = !h1UUID.equals(IBKeyStoreUtils.hashForAlgorithm("SHA-1", uuid));

      if (needToWipeEncryptionInfo) {
        // The debug flag decides which preference key is removed, so a debug run leaves the
        // production key intact.
        preferences.remove(debug ? "ENCRYPTION_METHOD_TESTING" : "ENCRYPTION_METHOD");
      }
    }

    return needToWipeEncryptionInfo;
  }


  /**
   * Always returns true; a hashing failure surfaces as NoSuchAlgorithmException instead.
   */
  static boolean saveHashedUuid(boolean debug, String uuid, PreferenceStore preferences, IBKeyLogger preferences2)
      throws NoSuchAlgorithmException {

    String hashedUuid = IBKeyStoreUtils.hashForAlgorithm("SHA-1", uuid);

    if (debug) {
      preferences2.log("IBKey PhoneAuthUtils", 1, "phoneAuthSaveHUUID() called");
    }

    preferences.putString("HASHED_1_UUID", hashedUuid);

    return true;
  }


  /**
   * keys must contain serialNo, ocraKey and counter. The stored counter is one higher than the
   * received value. Any exception yields false.
   */
  static boolean savePhoneKeys(boolean debug, String uuid, String fixedCode, JSONObject keys, StorageHelper storage,
      PreferenceStore preferences, IBKeyLogger logger) {

    if (debug) {
      logger.log("IBKey PhoneAuthUtils", 2, "phoneAuthSaveKeys() called");
    }

    boolean returnValue = false;

    try {
      IBKeyStoreUtils.storeData2(uuid, fixedCode, "encryptedTestStorage", keys.getString("serialNo"),
          keys.getString("ocraKey"), keys.getInt("counter") + 1, false, storage, preferences, logger);

      returnValue = true;
    }

    catch (Exception e) {
      logger.logError("IBKey PhoneAuthUtils", "Failed to store data", e);
    }

    return returnValue;
  }


  /**
   * Returns null on any failure; the error is logged only when debug is set.
   */
  static JSONObject readPhoneKeys(boolean debug, String uuid, String fixedCode, StorageHelper storage,
      PreferenceStore preferences, IBKeyLogger logger) {

    if (debug) {
      logger.log("IBKey PhoneAuthUtils", 2, "phoneAuthReadKeys() called");
    }

    JSONObject returnValue = null;

    try {
      returnValue = IBKeyStoreUtils.readData(uuid, fixedCode, "encryptedTestStorage", false, storage, preferences,
          logger);
    }

    catch (Exception e) {
      if (debug) {
        logger.logError("IBKey PhoneAuthUtils", "Failed to read data", e);
      }
    }

    return returnValue;
  }


  /**
   * Returns null on any failure, and the error is always logged.
   */
  static JSONObject decryptMigrationData(boolean debug, String password, String dataToDecrypt, String encscheme,
      PreferenceStore preferences, IBKeyLogger logger) {

    if (debug) {
      logger.log("IBKey PhoneAuthUtils", 2, "phoneAuthDecryptMigration() called");
    }

    JSONObject returnValue = null;

    try {
      returnValue = IBKeyStoreUtils.decryptData(dataToDecrypt, encscheme, password, debug, preferences, logger);
    }

    catch (Exception e) {
      logger.logError("IBKey PhoneAuthUtils", "Failed to decrypt data", e);
    }

    return returnValue;
  }

  
  /**
   * Every removal runs regardless of earlier results, so one failure does not stop the remaining
   * clears.
   */
  static boolean resetStorage(boolean debug, PreferenceStore preferences, StorageHelper storage, IBKeyLogger logger) {
    
    boolean returnValue = false;

    if (debug) {
      logger.log("IBKey PhoneAuthUtils", 2, "phoneAuthResetStorage() called");
    }

    boolean backupUrlPrefRemoved = preferences.remove("PROD_BACKUP_URL");
    boolean scryptEncryptionMethodPrefRemoved = preferences.remove("SCRYPT_ENCRYPTION_METHOD");
    boolean encryptionMethodPrefRemoved = preferences.remove("ENCRYPTION_METHOD");
    boolean encryptionMethodTestingPrefRemoved = preferences.remove("ENCRYPTION_METHOD_TESTING");
    boolean hasAssociatedDebitCardPrefRemoved = preferences.remove("HAS_ASSOCIATED_DEBIT_CARD");
    boolean lastReportedAtPrefRemoved = preferences.remove("LAST_REPORTED_AT");
    boolean pushLastSavedAtPrefRemoved = preferences.remove("PUSH_LAST_SAVED_AT");
    boolean debitCardsPrefRemoved = preferences.remove("DEBIT_CARDS");
    boolean appActivatedPrefRemoved = preferences.remove("IBK_APP_ACTIVATED");
    boolean dcMerchantsPrefRemoved = preferences.remove("DC_MERCHANTS");
    boolean initMessagePrefRemoved = preferences.remove("INIT_MESSAGE");
    boolean hasInitMessagePrefRemoved = preferences.remove("HAS_INIT_MESSAGE");
    boolean fileDeleted = storage.deleteStoredValue("encryptedTestStorage");
    
    if (!fileDeleted) { logger.log("IBKey PhoneAuthUtils", 3, "fileDeleted false"); }
    if (!backupUrlPrefRemoved) { logger.log("IBKey PhoneAuthUtils", 3, "backupUrlPrefRemoved false"); }
    if (!scryptEncryptionMethodPrefRemoved) { logger.log("IBKey PhoneAuthUtils", 3, "scryptEncryptionMethodPrefRemoved false"); }
    if (!encryptionMethodPrefRemoved) { logger.log("IBKey PhoneAuthUtils", 3, "encryptionMethodPrefRemoved false"); }
    if (!encryptionMethodTestingPrefRemoved) { logger.log("IBKey PhoneAuthUtils", 3, "encryptionMethodTestingPrefRemoved false"); }
    if (!hasAssociatedDebitCardPrefRemoved) { logger.log("IBKey PhoneAuthUtils", 3, "hasAssociatedDebitCardPrefRemoved false"); }
    if (!lastReportedAtPrefRemoved) { logger.log("IBKey PhoneAuthUtils", 3, "lastReportedAtPrefRemoved false"); }
    if (!pushLastSavedAtPrefRemoved) { logger.log("IBKey PhoneAuthUtils", 3, "pushLastSavedAtPrefRemoved false"); }
    if (!debitCardsPrefRemoved) { logger.log("IBKey PhoneAuthUtils", 3, "debitCardsPrefRemoved false"); }
    if (!appActivatedPrefRemoved) { logger.log("IBKey PhoneAuthUtils", 3, "appActivatedPrefRemoved false"); }
    if (!dcMerchantsPrefRemoved) { logger.log("IBKey PhoneAuthUtils", 3, "dcMerchantsPrefRemoved false"); }
    if (!initMessagePrefRemoved) { logger.log("IBKey PhoneAuthUtils", 3, "initMessagePrefRemoved false"); }
    if (!hasInitMessagePrefRemoved) { logger.log("IBKey PhoneAuthUtils", 3, "hasInitMessagePrefRemoved false"); }
      
    // Failures to remove the debit card, reporting, push, merchant and init-message entries are
    // only logged and do not affect the result.
    returnValue = fileDeleted && backupUrlPrefRemoved && scryptEncryptionMethodPrefRemoved && encryptionMethodPrefRemoved && encryptionMethodTestingPrefRemoved && appActivatedPrefRemoved;
      
    return returnValue;
  }


  @Override
  public final Object clone() throws CloneNotSupportedException {
    throw new CloneNotSupportedException();
  }

  
}
