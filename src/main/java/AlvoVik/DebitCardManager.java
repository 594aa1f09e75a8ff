/*
 * Runs three debit-card operations against the authentication server: pre-authorizing a
 * transaction, locking or unlocking a card, and reading a card's spending balance. Each follows
 * the same sequence: pass the UUID and activation checks in ActivationController, read the stored
 * phone keys, copy ocraKey, serialNo and counter into the client's shared responseParams, derive
 * an HMAC-SHA256 server authorization code from the OCRA key, and write the keys back. It then
 * opens a session, retrying once through a backup URL in production only, and sends the operation
 * request. Results and failures reach the caller only through the supplied callback, never a
 * return value. Error strings from the operation request are mapped by this class's own
 * parseErrorCode.
 */
package AlvoVik;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond the client and an HTTP helper; session data, preferences and
 * configuration all live on the IbKeyClient, so several managers built on one client share that
 * state.
 */
final
class DebitCardManager {

    /**
     * Supplies the logger (its config field), storage helper, preferences, responseParams,
     * environment, mgmtUrl and clearSession; every operation reads and changes it.
     */
    private IbKeyClient client;
    /**
     * Created once per manager and used for the session init, backup-URL init and each operation
     * request.
     */
    private IbKeyHttpClient http;

    /**
     * The client is not checked for null here; the first two operations dereference it before
     * entering their try blocks.
     */
    public DebitCardManager(IbKeyClient client) {
        this.client = client;
        this.http = new IbKeyHttpClient();
    }

    /**
     * Pre-authorizes a transaction of the given amount for card dcPRN under orgId; success is
     * reported through cb.onBooleanString with the server's RESULT flag and EXPIRATION string, and
     * failure through cb.onError. testing only switches on extra log lines; verbose is passed
     * through to the authorization request.
     */
    void preAuthorizeDebitCardTransaction2(boolean testing, boolean verbose, String orgId, String dcPRN, String amount, ActivationMethod activationMethod, String strongReference, String uuid, String pin, BooleanStringCallback cb) {
        // These locals are read before the try block, so an exception here is not caught and
        // turned into a callback.
        final IBKeyLogger logger = this.client.config;
        final StorageHelper storageHelper = this.client.storageHelper;
        final PreferenceStore pStore = this.client.preferences;

        try {
            if (testing) {
                logger.log("IBKey Debit Card", 1, "preAuthorizeDebitCardTransaction() called");
            }

            // When either check returns false this method makes no callback and skips clearSession
            // itself; the callback is handed to the checks instead.
            if (ActivationController.checkUuidChanged(testing, logger, pin, this.client, pStore, cb)) {
                if (ActivationController.checkActivated(testing, logger, this.client, storageHelper, cb)) {
                    // The raw pin is used below to read and save the stored keys, while only this
                    // SHA-1 hash of it is sent to the server.
                    final String pinHash = IBKeyStoreUtils.hashForAlgorithm("SHA-1", pin);

                    // try to read keys
                    JSONObject activationData = PhoneAuthUtils.readPhoneKeys(testing, uuid, pin, storageHelper, pStore, logger);
                    // A null result means the stored keys could not be read; the method then
                    // reports FAILED_TO_READ_DATA and clears the session without contacting the
                    // server.
                    if (activationData != null) {
                        // The keys are staged in the client's shared responseParams because that
                        // whole object is what savePhoneKeys writes back; activationData.get
                        // throws JSONException when a key is absent, which the outer catch reports
                        // as ErrorCode.ERROR.
                        this.client.responseParams.put("ocraKey", activationData.get("ocraKey"));
                        this.client.responseParams.put("serialNo", activationData.get("serialNo"));
                        final String serialNo = this.client.responseParams.getString("serialNo");
                        this.client.responseParams.put("counter", activationData.get("counter"));

                        // Calculate the 'OTP' required for server authorization using the locally stored OCRA key.
                        final String ocraSecretKey = this.client.responseParams.getString("ocraKey");
                        // The signed message binds card, organization, amount and counter, e.g.
                        // dcPRN "P1", orgId "O2", amount "10.00", counter "5" gives
                        // "P1:O2:10.00:5" before hashing; the amount is used as the given string,
                        // so "10" and "10.00" produce different codes.
                        final String hashedDcPRN = HashUtils.hashString(dcPRN + ":" + orgId + ":" + amount + ":" + this.client.responseParams.getString("counter"));
                        // The hex OCRA key is decoded to bytes, stripped of a leading zero, and
                        // used as the HMAC-SHA256 key over the bytes of the hashed message; the
                        // MAC is hex-encoded. The counter is read as stored and not advanced in
                        // this method.
                        final String serverAuthCode = CryptoUtils.toHex(HashUtils.hmacSha256(CryptoUtils.stripLeadingZero(CryptoUtils.hexToBytes(ocraSecretKey)), hashedDcPRN.getBytes()));

                        // Keys are written back before any network call; if saving fails the
                        // operation stops with FAILED_TO_SAVE_DATA.
                        if (PhoneAuthUtils.savePhoneKeys(testing, uuid, pin, this.client.responseParams, storageHelper, pStore, logger)) {
                            try {
                                if (testing) {
                                    logger.log("IBKey Debit Card", 2, "PhoneAuthUtils.phoneAuthSaveKeys(testing,) finished successfully, proceeding to init with server.");
                                }

                                // Only this operation checks the network first; when the check
                                // fails, nothing further is reported or cleared here.
                                if (ActivationController.checkNetwork(logger, cb)) {
                                    // try to init with the server
                                    String dcAuthResponseString = this.http.initByEnvironment(testing, "DC_PRE_AUTH", this.client.environment, logger);
                                    if (testing) {
                                        logger.log("IBKey Debit Card", 2, "(preauth DC) httpInitResponse: " + dcAuthResponseString);
                                    }

                                    // try to use the backup URL if we had a problem with the primary URL
                                    if (dcAuthResponseString == null || dcAuthResponseString.isEmpty() || this.client.hasErrorInResponse(dcAuthResponseString)) {
                                        if (this.client.environment == Environment.PROD) { // only handle environment-specific retry for prod
                                            logger.log("IBKey Debit Card", 2, "Received an error, but attempting to use backup URL since this is production.");

                                            // A non-empty PROD_BACKUP_URL from configuration takes
                                            // precedence over the fixed fallback URL. Only one
                                            // retry is made, and its response replaces the
                                            // original whether or not it succeeds.
                                            String backupUrl = logger.getConfigValue("PROD_BACKUP_URL");
                                            if (backupUrl != null && !backupUrl.isEmpty()) {
                                                dcAuthResponseString = this.http.initSession(testing, "DC_PRE_AUTH", backupUrl, logger);
                                                logger.log("IBKey Debit Card", 2, "Reverted to backup URL in StoredPreferences. Note: Server may still have an error.");
                                            } else {
                                                // fall back to the hardcoded backup URL
                                                dcAuthResponseString = this.http.initSession(testing, "DC_PRE_AUTH", "https://backup.example/sso/AuthenticatorMgr", logger);
                                                logger.log("IBKey Debit Card", 2, "Reverted to hardcoded backup URL. Note: Server may still have an error.");
                                            }
                                        }
                                    }

                                    // Checks whichever response is current after the optional
                                    // retry.
                                    if (this.client.hasErrorInResponse(dcAuthResponseString)) {
                                        // Init-stage errors are mapped by
                                        // IbKeyClient.parseErrorCode, not by this class's
                                        // debit-card table, which is used only for the operation
                                        // responses.
                                        ErrorCode errCode = IbKeyClient.parseErrorCode(this.client.getErrorMessage(dcAuthResponseString));
                                        logger.log("IBKey Debit Card", 4, "(preauth DC) httpInitResponse() error: " + this.client.getErrorMessage(dcAuthResponseString));
                                        cb.onError(errCode);
                                        this.client.clearSession();

                                    } else if (!Boolean.parseBoolean(this.http.getJsonValue(dcAuthResponseString, "VALID_VERSION", logger))) {
                                        logger.log("IBKey Debit Card", 4, "initialize(): Server reported an invalid version.");
                                        cb.onError(ErrorCode.SERVER_INVALID_VERSION);
                                        this.client.clearSession();

                                    } else {
                                        // The server configuration from the init response is
                                        // applied before the authorization request is built and
                                        // sent.
                                        this.client.parseServerConfig(dcAuthResponseString);

                                        this.sendDebitCardAuthorization2(testing, verbose, pinHash, serialNo, dcPRN, orgId,
                                                amount, activationMethod, strongReference, serverAuthCode, logger, cb);
                                    }
                                }

                            } catch (Exception e) {
                                // This catch covers only the network stage, including everything
                                // sendDebitCardAuthorization2 does, since that method has no catch
                                // of its own; any exception becomes ErrorCode.ERROR with the
                                // session cleared.
                                logger.log("IBKey Debit Card", 4, "preAuthorizeDebitCardTransaction()'s inner function hit an exception in execution");
                                logger.log("IBKey Debit Card", "Exception: ", e);
                                cb.onError(ErrorCode.ERROR);
                                this.client.clearSession();
                            }
                        } else {
                            cb.onError(ErrorCode.FAILED_TO_SAVE_DATA);
                            this.client.clearSession();
                        }
                    } else {
                        cb.onError(ErrorCode.FAILED_TO_READ_DATA);
                        this.client.clearSession();
                    }
                }
            }

        } catch (Exception e) {
            // Catches exceptions from the checks, key reading and code derivation, such as a
            // malformed hex key or a missing JSON field.
            logger.log("IBKey Debit Card", 4, "preAuthorizeDebitCardTransaction() hit an exception in execution");
            logger.log("IBKey Debit Card", "Exception: ", e);
            cb.onError(ErrorCode.ERROR);
            this.client.clearSession();
        }
    }

    /**
     * Send the debit card authorization data to the server
     */
    private void sendDebitCardAuthorization2(boolean testing, boolean verbose, String pinHash, String serialNo,
                                            String dcPRN, String orgId, String amount, ActivationMethod activationMethod,
                                            String strongReference, String serverAuthCode, IBKeyLogger logger,
                                            BooleanStringCallback cb) {

        // Called only after a successful session init, from inside the caller's inner try block.
        if (testing) {
            logger.log("IBKey Debit Card", 1, "sendDebitCardAuthorization() called");
        }

        // The activation method is sent as its enum constant name; a null activationMethod throws
        // here and ends in the caller's inner catch as ErrorCode.ERROR.
        String dcAuthorizeResponseString = this.http.authorizeDc2(testing, verbose, pinHash, serialNo, dcPRN, orgId, amount,
                activationMethod.name(), strongReference, serverAuthCode, this.client.mgmtUrl, logger);
        if (testing) {
            logger.log("IBKey Debit Card", 2, "httpAuthorizeDCResponse: " + dcAuthorizeResponseString);
        }

        // Operation errors go through this class's table, so codes such as "01" or "103" become
        // debit-card-specific ErrorCode values.
        if (this.client.hasErrorInResponse(dcAuthorizeResponseString)) {
            ErrorCode errCode = this.parseErrorCode(this.client.getErrorMessage(dcAuthorizeResponseString));
            logger.log("IBKey Debit Card", 4, "sendDebitCardAuthorization() error: " + this.client.getErrorMessage(dcAuthorizeResponseString));
            cb.onError(errCode);
            this.client.clearSession();

        } else {
            // RESULT is parsed the same way as VALID_VERSION, so a missing or non-"true" value
            // reports the transaction as not authorized instead of as an error.
            boolean isAuthorized = Boolean.parseBoolean(this.http.getJsonValue(dcAuthorizeResponseString, "RESULT", logger));
            cb.onBooleanString(isAuthorized, this.http.getJsonValue(dcAuthorizeResponseString, "EXPIRATION", logger));
            // The session is cleared on both outcomes, so each pre-authorization starts from a
            // fresh init.
            this.client.clearSession();
        }
    }

    /**
     * Sets card dcPRN to locked when shouldLock is true and unlocked otherwise, then mirrors the
     * change in the DEBIT_CARDS preference. Success or server refusal is reported through
     * cb.onComplete, and failures through cb.onError.
     */
    void debitCardLockOrUnlock2(boolean testing, String uuid, String pin, String dcPRN, boolean shouldLock, StatusCallback cb) {
        final IBKeyLogger logger = this.client.config;
        final StorageHelper storageHelper = this.client.storageHelper;
        final PreferenceStore pStore = this.client.preferences;

        try {
            if (testing) {
                logger.log("IBKey Debit Card", 1, "debitCardLockOrUnlock() called with lock = " + shouldLock);
            }

            // When either check returns false this method makes no callback and skips clearSession
            // itself; the callback is handed to the checks instead.
            if (ActivationController.checkUuidChanged(testing, logger, pin, this.client, pStore, cb)) {
                if (ActivationController.checkActivated(testing, logger, this.client, storageHelper, cb)) {
                    final String pinHash = IBKeyStoreUtils.hashForAlgorithm("SHA-1", pin);

                    // try to read keys
                    JSONObject activationData = PhoneAuthUtils.readPhoneKeys(testing, uuid, pin, storageHelper, pStore, logger);
                    // A null result means the stored keys could not be read; the method reports
                    // FAILED_TO_READ_DATA and clears the session.
                    if (activationData != null) {
                        // activationData.get throws JSONException for a missing key, which the
                        // outer catch reports as ErrorCode.ERROR.
                        this.client.responseParams.put("ocraKey", activationData.get("ocraKey"));
                        this.client.responseParams.put("serialNo", activationData.get("serialNo"));
                        final String serialNo = this.client.responseParams.getString("serialNo");
                        this.client.responseParams.put("counter", activationData.get("counter"));

                        // Calculate the 'OTP' required for server authorization using the locally stored OCRA key.
                        final String ocraSecretKey = this.client.responseParams.getString("ocraKey");
                        // Unlike pre-authorization, the message here covers only card and counter,
                        // e.g. dcPRN "P1" with counter "5" gives "P1:5"; the balance check builds
                        // the same message.
                        final String hashedDcPRN = HashUtils.hashString(dcPRN + ":" + this.client.responseParams.getString("counter"));
                        // Same derivation as in pre-authorization: hex key decoded, leading zero
                        // stripped, HMAC-SHA256 over the hashed message bytes, hex result.
                        final String serverAuthCode = CryptoUtils.toHex(HashUtils.hmacSha256(CryptoUtils.stripLeadingZero(CryptoUtils.hexToBytes(ocraSecretKey)), hashedDcPRN.getBytes()));

                        // Keys are written back before the server is contacted; on failure the
                        // operation stops with FAILED_TO_SAVE_DATA.
                        if (PhoneAuthUtils.savePhoneKeys(testing, uuid, pin, this.client.responseParams, storageHelper, pStore, logger)) {
                            try {
                                String dcLockResponseString;

                                // try to init with the server
                                dcLockResponseString = this.http.initByEnvironment(testing, "DC_LOCK", this.client.environment, logger);
                                if (testing) {
                                    logger.log("IBKey Debit Card", 2, "(DC lock/unlock) httpInitResponse: " + dcLockResponseString);
                                }

                                // try to use the backup URL if we had a problem with the primary URL
                                if (dcLockResponseString == null || dcLockResponseString.isEmpty() || this.client.hasErrorInResponse(dcLockResponseString)) {
                                    if (this.client.environment == Environment.PROD) { // only handle environment-specific retry for prod
                                        logger.log("IBKey Debit Card", 2, "Received an error, but attempting to use backup URL since this is production.");

                                        // A non-empty PROD_BACKUP_URL from configuration is
                                        // preferred over the fixed fallback URL, and the backup
                                        // response replaces the original unconditionally.
                                        String backupUrl = logger.getConfigValue("PROD_BACKUP_URL");
                                        if (backupUrl != null && !backupUrl.isEmpty()) {
                                            dcLockResponseString = this.http.initSession(testing, "DC_LOCK", backupUrl, logger);
                                            logger.log("IBKey Debit Card", 2, "Reverted to backup URL in StoredPreferences. Note: Server may still have an error.");
                                        } else {
                                            // fall back to the hardcoded backup URL
                                            dcLockResponseString = this.http.initSession(testing, "DC_LOCK", "https://backup.example/sso/AuthenticatorMgr", logger);
                                            logger.log("IBKey Debit Card", 2, "Reverted to hardcoded backup URL. Note: Server may still have an error.");
                                        }
                                    }
                                }

                                if (this.client.hasErrorInResponse(dcLockResponseString)) {
                                    // Init errors use IbKeyClient's mapping; the lock request
                                    // below uses this class's table.
                                    ErrorCode errCode = IbKeyClient.parseErrorCode(this.client.getErrorMessage(dcLockResponseString));
                                    logger.log("IBKey Debit Card", 4, "(DC lock/unlock) httpInitResponse() error: " + this.client.getErrorMessage(dcLockResponseString));
                                    cb.onError(errCode);
                                    this.client.clearSession();

                                } else if (!Boolean.parseBoolean(this.http.getJsonValue(dcLockResponseString, "VALID_VERSION", logger))) {
                                    logger.log("IBKey Debit Card", 4, "initialize(): Server reported an invalid version.");
                                    cb.onError(ErrorCode.SERVER_INVALID_VERSION);
                                    this.client.clearSession();

                                } else {
                                    // The init response's configuration is applied before the lock
                                    // request is sent.
                                    this.client.parseServerConfig(dcLockResponseString);

                                    if (testing) {
                                        logger.log("IBKey Debit Card", 2, "PhoneAuthUtils.phoneAuthSaveKeys(testing) finished successfully, proceeding to lockOrUnlock debit card with lock: " + shouldLock);
                                    }

                                    // Verbose logging of the request follows the static
                                    // IbKeyClient.verbose flag, since this method takes no verbose
                                    // parameter.
                                    dcLockResponseString = this.http.setDebitCardLockStatus(testing, IbKeyClient.verbose, pinHash, serialNo, dcPRN,
                                            shouldLock, serverAuthCode, this.client.mgmtUrl, logger);

                                    if (testing) {
                                        logger.log("IBKey Debit Card", 2, "debitCardLockResponse: " + dcLockResponseString);
                                    }

                                    // Errors from the lock request are mapped through this class's
                                    // debit-card table.
                                    if (this.client.hasErrorInResponse(dcLockResponseString)) {
                                        ErrorCode errCode = this.parseErrorCode(this.client.getErrorMessage(dcLockResponseString));
                                        logger.log("IBKey Debit Card", 4, "checkDebitCardResponse() error: " + this.client.getErrorMessage(dcLockResponseString));
                                        cb.onError(errCode);
                                        this.client.clearSession();

                                    } else {
                                        // RESULT true means the server accepted the requested
                                        // change, for unlock requests as well as lock requests,
                                        // which is why the branch below stores shouldLock.
                                        boolean isLocked = Boolean.parseBoolean(this.http.getJsonValue(dcLockResponseString, "RESULT", logger));

                                        if (isLocked) {
                                            // update the stored lock status of the debit card
                                            ArrayList<Account> lockedDebitCardsArr = this.client.getStoredDebitCards2(testing, logger);

                                            if (testing && IbKeyClient.verbose) {
                                                logger.log("IBKey Debit Card", 2, "pre, debit card pref string: " + pStore.getString("DEBIT_CARDS"));
                                            }
                                            // Every stored entry is visited: the matching PRN gets
                                            // shouldLock, and a card already in that state is only
                                            // logged and still reported as success. If no entry
                                            // matches, the list is written back unchanged.
                                            for (int j = 0; j < lockedDebitCardsArr.size(); ++j) {
                                                if (lockedDebitCardsArr.get(j).prn.equals(dcPRN)) {
                                                    logger.log("IBKey Debit Card", 4, (shouldLock ? "locking" : "unlocking") + " for PRN: " + logger.maskPrn(dcPRN));
                                                    if (lockedDebitCardsArr.get(j).locked != shouldLock) {
                                                        lockedDebitCardsArr.get(j).locked = shouldLock;
                                                    } else {
                                                        logger.log("IBKey Debit Card", 3, "Debit card " + logger.maskPrn(dcPRN) + " lock status is already "
                                                                + (shouldLock ? "locked" : "unlocked") + ". Failing now.");
                                                    }

                                                } else {
                                                    logger.log("IBKey Debit Card", 3, "Could not find the specified debit card " + logger.maskPrn(dcPRN) + "in local storage");
                                                }
                                            }
                                            // Serializes the list as pairs of PRN and lock flag,
                                            // e.g. [["P1",true],["P2",false]]; an empty list is
                                            // stored as "[]".
                                            JSONArray dcArrTemp = new JSONArray();
                                            for (int k = 0; k < lockedDebitCardsArr.size(); ++k) {
                                                JSONArray tempArr = new JSONArray();
                                                tempArr.put(0, lockedDebitCardsArr.get(k).prn);
                                                tempArr.put(1, lockedDebitCardsArr.get(k).locked);
                                                dcArrTemp.put(tempArr);
                                            }
                                            pStore.putString("DEBIT_CARDS", dcArrTemp.toString());

                                            if (testing && IbKeyClient.verbose) {
                                                logger.log("IBKey Debit Card", 2, "post, debit card pref string: " + pStore.getString("DEBIT_CARDS"));
                                            }
                                            // Reported only after the preference write, so a
                                            // caller sees the updated local state once this fires.
                                            cb.onComplete(true);

                                        } else {
                                            // A server refusal is reported as onComplete(false),
                                            // not through onError, so callers must check the flag.
                                            logger.log("IBKey Debit Card", 3, "Server reported that the " + (shouldLock ? "lock" : "unlock") + " attempt for card " + logger.maskPrn(dcPRN) + " failed.");
                                            cb.onComplete(false);
                                            this.client.clearSession();
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Covers the network stage and the local list update; any
                                // exception becomes ErrorCode.ERROR with the session cleared.
                                logger.log("IBKey Debit Card", 4, "debitCardLockOrUnlock()'s inner function hit an exception in execution");
                                logger.log("IBKey Debit Card", "Exception: ", e);
                                cb.onError(ErrorCode.ERROR);
                                this.client.clearSession();
                            }
                        } else {
                            cb.onError(ErrorCode.FAILED_TO_SAVE_DATA);
                            this.client.clearSession();
                        }
                    } else {
                        cb.onError(ErrorCode.FAILED_TO_READ_DATA);
                        this.client.clearSession();
                    }
                }
            }
        } catch (Exception e) {
            // Catches exceptions from the checks, key reading and code derivation before any
            // network call.
            logger.log("IBKey Debit Card", 4, "debitCardLockOrUnlock() hit an exception in execution");
            logger.log("IBKey Debit Card", "Exception: ", e);
            cb.onError(ErrorCode.ERROR);
            this.client.clearSession();
        }
    }

    /**
     * Fetches the spending amount, currency and timestamp for card dcPRN and reports them through
     * cb.onIntStringLong. Unlike the other two operations, the logger, preferences and storage are
     * passed in rather than taken from the client.
     */
    void checkDCBalance2(boolean testing, String uuid, String dcPRN, String currency, String pin,
                        IBKeyLogger logger, PreferenceStore pStore, StorageHelper storageHelper, IntStringLongCallback cb) {
        try {
            if (testing) {
                logger.log("IBKey Debit Card", 1, "checkDCBalance() called for PRN: " + dcPRN);
            }

            // When either check returns false this method makes no callback and skips clearSession
            // itself; the callback is handed to the checks instead.
            if (ActivationController.checkUuidChanged(testing, logger, pin, this.client, pStore, cb)) {
                if (ActivationController.checkActivated(testing, logger, this.client, storageHelper, cb)) {
                    // A null currency is replaced with "USD" before anything else runs, so the
                    // request below never carries a null currency.
                    if (currency == null) {
                        logger.log("IBKey Debit Card", 3, "input currency is null, setting to USD");
                        currency = "USD";
                    }
                    final String pinHash = IBKeyStoreUtils.hashForAlgorithm("SHA-1", pin);

                    // try to read keys
                    JSONObject activationData = PhoneAuthUtils.readPhoneKeys(testing, uuid, pin, storageHelper, pStore, logger);
                    // A null result means the stored keys could not be read; the method reports
                    // FAILED_TO_READ_DATA.
                    if (activationData != null) {
                        this.client.responseParams.put("ocraKey", activationData.get("ocraKey"));
                        this.client.responseParams.put("serialNo", activationData.get("serialNo"));
                        final String serialNo = this.client.responseParams.getString("serialNo");
                        this.client.responseParams.put("counter", activationData.get("counter"));

                        // Calculate the 'OTP' required for server authorization using the locally stored OCRA key.
                        final String ocraSecretKey = this.client.responseParams.getString("ocraKey");
                        // Same card-and-counter message as lock/unlock, e.g. "P1:5", hashed and
                        // then signed with the OCRA key.
                        final String hashedDcPRN = HashUtils.hashString(dcPRN + ":" + this.client.responseParams.getString("counter"));
                        final String serverAuthCode = CryptoUtils.toHex(HashUtils.hmacSha256(CryptoUtils.stripLeadingZero(CryptoUtils.hexToBytes(ocraSecretKey)), hashedDcPRN.getBytes()));

                        // Keys are written back before the server is contacted; a failed save
                        // stops with FAILED_TO_SAVE_DATA.
                        if (PhoneAuthUtils.savePhoneKeys(testing, uuid, pin, this.client.responseParams, storageHelper, pStore, logger)) {
                            try {
                                String dcLockResponseString;

                                // try to init with the server
                                dcLockResponseString = this.http.initByEnvironment(testing, "DC_BALANCE", this.client.environment, logger);
                                if (testing) {
                                    logger.log("IBKey Debit Card", 2, "(DC balance check) httpInitResponse: " + dcLockResponseString);
                                }

                                // try to use the backup URL if we had a problem with the primary URL
                                if (dcLockResponseString == null || dcLockResponseString.isEmpty() || this.client.hasErrorInResponse(dcLockResponseString)) {
                                    if (this.client.environment == Environment.PROD) { // only handle environment-specific retry for prod
                                        logger.log("IBKey Debit Card", 2, "Received an error, but attempting to use backup URL since this is production.");
                                        String backupUrl = logger.getConfigValue("PROD_BACKUP_URL");
                                        if (backupUrl != null && !backupUrl.isEmpty()) {
                                            dcLockResponseString = this.http.initSession(testing, "DC_BALANCE", backupUrl, logger);
                                            logger.log("IBKey Debit Card", 2, "Reverted to backup URL in StoredPreferences. Note: Server may still have an error.");
                                        } else {
                                            // fall back to the hardcoded backup URL
                                            dcLockResponseString = this.http.initSession(testing, "DC_BALANCE", "https://backup.example/sso/AuthenticatorMgr", logger);
                                            logger.log("IBKey Debit Card", 2, "Reverted to hardcoded backup URL. Note: Server may still have an error.");
                                        }
                                    }
                                }

                                if (this.client.hasErrorInResponse(dcLockResponseString)) {
                                    // Init errors use IbKeyClient's mapping; the balance request
                                    // uses this class's table.
                                    ErrorCode errCode = IbKeyClient.parseErrorCode(this.client.getErrorMessage(dcLockResponseString));
                                    logger.log("IBKey Debit Card", 4, "(DC balance check) httpInitResponse() error: " + this.client.getErrorMessage(dcLockResponseString));
                                    cb.onError(errCode);
                                    this.client.clearSession();

                                } else if (!Boolean.parseBoolean(this.http.getJsonValue(dcLockResponseString, "VALID_VERSION", logger))) {
                                    logger.log("IBKey Debit Card", 4, "(DC balance check) initialize(): Server reported an invalid version.");
                                    cb.onError(ErrorCode.SERVER_INVALID_VERSION);
                                    this.client.clearSession();

                                } else {
                                    this.client.parseServerConfig(dcLockResponseString);

                                    if (testing) {
                                        logger.log("IBKey Debit Card", 2, "PhoneAuthUtils.phoneAuthSaveKeys(testing) finished successfully, proceeding to obtain balance for PRN: " + dcPRN);
                                    }

                                    // The requested currency is sent with the request; the
                                    // currency reported back comes from the response.
                                    dcLockResponseString = this.http.getDebitCardBalance(testing, IbKeyClient.verbose, pinHash, serialNo, dcPRN,
                                            currency, serverAuthCode, this.client.mgmtUrl, logger);

                                    if (testing) {
                                        logger.log("IBKey Debit Card", 2, "debitCardBalanceResponse: " + dcLockResponseString);
                                    }

                                    if (this.client.hasErrorInResponse(dcLockResponseString)) {
                                        ErrorCode errCode = this.parseErrorCode(this.client.getErrorMessage(dcLockResponseString));
                                        logger.log("IBKey Debit Card", 4, "checkDebitCardResponse() error: " + this.client.getErrorMessage(dcLockResponseString));
                                        cb.onError(errCode);
                                        this.client.clearSession();

                                    } else {
                                        // The response must be JSON with a DEBIT_CARD object; a
                                        // parse failure or a missing object throws JSONException,
                                        // which the catch below reports as ErrorCode.ERROR.
                                        JSONObject dcBalanceObj = new JSONObject(dcLockResponseString);
                                        JSONObject dcInfo = dcBalanceObj.getJSONObject("DEBIT_CARD");

                                        // All three fields must be present before any is read; if
                                        // any is absent the whole response is logged and reported
                                        // as SERVER_ERROR.
                                        if (dcInfo.has("SPENDING_INFO_TIMESTAMP") && dcInfo.has("SPENDING_CURRENCY") && dcInfo.has("SPENDING_AMOUNT")) {
                                            // SPENDING_AMOUNT is read with getInt and
                                            // SPENDING_INFO_TIMESTAMP with getLong, so both must
                                            // be numeric in the response.
                                            cb.onIntStringLong(dcInfo.getInt("SPENDING_AMOUNT"),
                                                    dcInfo.getString("SPENDING_CURRENCY"),
                                                    dcInfo.getLong("SPENDING_INFO_TIMESTAMP"));
                                        } else {
                                            logger.log("IBKey Debit Card", 4, "missing response param in: " + dcBalanceObj);
                                            cb.onError(ErrorCode.SERVER_ERROR);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Covers the network stage and response parsing; any exception
                                // becomes ErrorCode.ERROR with the session cleared.
                                logger.log("IBKey Debit Card", 4, "debitCardLockOrUnlock()'s inner function hit an exception in execution");
                                logger.log("IBKey Debit Card", "Exception: ", e);
                                cb.onError(ErrorCode.ERROR);
                                this.client.clearSession();
                            }
                        } else {
                            cb.onError(ErrorCode.FAILED_TO_SAVE_DATA);
                            this.client.clearSession();
                        }
                    } else {
                        cb.onError(ErrorCode.FAILED_TO_READ_DATA);
                        this.client.clearSession();
                    }
                }
            }

        } catch (Exception e) {
            // Catches exceptions from the checks, key reading and code derivation before any
            // network call.
            logger.log("IBKey Debit Card", 4, "checkDCBalance() hit an exception in execution");
            logger.log("IBKey Debit Card", "Exception: ", e);
            cb.onError(ErrorCode.ERROR);
            this.client.clearSession();
        }
    }

    /**
     * This method will return the equivalent ErrorCode enumeration from the parsed string input
     */
    private static ErrorCode parseErrorCode(String errCode) {
        // Any string not listed below stays SERVER_ERROR, e.g. "02" or "web_server_error", since
        // the match is exact and case-sensitive.
        ErrorCode result = ErrorCode.SERVER_ERROR;
        // A switch on a null String throws NullPointerException, which in the calling methods ends
        // in their inner catch as ErrorCode.ERROR.
        switch (errCode) {
            case "01":
                result = ErrorCode.DC_01_INSUFFCIENT_FUNDS;
                break;

            case "99":
                result = ErrorCode.DC_99_UNABLE_TO_CREDIT_CHECK;
                break;

            case "100":
                result = ErrorCode.DC_100_SYSTEM_ERROR;
                break;

            case "101":
                result = ErrorCode.DC_101_INVALID_IB_KEY;
                break;

            case "102":
                result = ErrorCode.DC_102_INVALID_PRN;
                break;

            case "103":
                result = ErrorCode.DC_103_INVALID_HMAC;
                break;

            case "WEB_SERVER_ERROR":
                result = ErrorCode.SE_WEB_SERVER_ERROR;
                break;
        }
        return result;
    }
}
