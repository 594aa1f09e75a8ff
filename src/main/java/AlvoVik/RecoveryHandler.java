/*
 * Runs account recovery against a remote management server, where each step sends one HTTP request
 * and checks its JSON reply before starting the next. initializeRecovery or startUuidRecovery
 * opens a server session, runs an SRP exchange with the recovery auth URL and asks the server to
 * start recovery by SMS. validateRecovery2 then checks the access code, fetches OCRA and RSA
 * parameters, builds an OCRA response keyed from the SRP session key, and hands the result to
 * ActivationController. Steps share state through the IbKeyClient: session holds the SRP values
 * and responseParams collects server parameters for later steps. On the failure paths a step calls
 * the callback's onError and usually clearSession. checkRecoveryEligibility2 is a separate
 * one-shot query that clears the session on each of its result paths.
 */
package AlvoVik;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback-driven recovery steps. Each public method catches every exception itself and reports it
 * as ErrorCode.ERROR, so callers get their outcome through the callback and never through a thrown
 * exception.
 */
final class RecoveryHandler {
    /**
     * Shared client state read and written by every step: environment, URLs, test mode, the SRP
     * session, responseParams and attemptCount.
     */
    private IbKeyClient api;
    /**
     * HTTP helper created once per handler and used for every server call and for reading values
     * out of the JSON replies.
     */
    private IbKeyHttpClient httpClient;

    /**
     * Keeps a reference to the caller's client rather than a copy, so session and parameter
     * changes made here are visible to other code using the same client.
     */
    RecoveryHandler(IbKeyClient api) {
        this.api = api;
        this.httpClient = new IbKeyHttpClient();
    }

    /**
     * Asks the server whether this device already has an authenticator. On success it reports two
     * flags through onSuccess and then clears the session, because nothing else in this flow
     * continues from this query.
     */
    void checkRecoveryEligibility2(boolean verbose, String deviceID, RecoveryInfo callback) {
        // In this method the logger and the preference store come from the client; the other entry
        // points take them as parameters.
        final IBKeyLogger logger = this.api.config;
        final PreferenceStore store = this.api.preferences;

        try {
            if (verbose) {
                logger.log("IBKey Recovery", 1, "checkRecoveryEligibility () called");
            }

            // A false result from either precheck ends the call at once, without clearSession
            // here.
            if (!ActivationController.checkUuidChanged(verbose, logger, deviceID, this.api, store, callback)) {
                return;
            }

            if (!ActivationController.checkNetwork(logger, callback)) {
                return;
            }

            // The server is sent the SHA-1 hash of the device ID, never the raw ID.
            String hashedDeviceID = IBKeyStoreUtils.hashForAlgorithm("SHA-1", deviceID);
            String httpInitResponse = this.httpClient.initByEnvironment(verbose, "CHECK_REGISTERED", this.api.environment, logger);
            // Declared here but reused further down to hold the phone-enabled response.
            String prodURL;
            if (verbose) {
                logger.log("IBKey Recovery", 2, "(check recovery) httpInitResponse: " + httpInitResponse);
            }

            // The fallback runs only in PROD, and only when the first reply is null, empty or an
            // error reply. In other environments a failed init goes straight to the error branch
            // below.
            if ((httpInitResponse == null || httpInitResponse.isEmpty() || this.api.hasErrorInResponse(httpInitResponse)) && this.api.environment == Environment.PROD) {
                logger.log("IBKey Recovery", 2, "Received an error, but attempting to use backup URL since this is production.");
                // A backup URL saved in stored preferences takes priority over the built-in one. A
                // null or empty stored value falls through to the built-in URL.
                prodURL = logger.getStoredValue("PROD_BACKUP_URL");
                if (prodURL != null && !prodURL.isEmpty()) {
                    httpInitResponse = this.httpClient.initSession(verbose, "CHECK_REGISTERED", prodURL, logger);
                    logger.log("IBKey Recovery", 2, "Reverted to backup URL in StoredPreferences. Note: Server may still have an error.");
                } else {
                    httpInitResponse = this.httpClient.initSession(verbose, "CHECK_REGISTERED", "https://backup.example/sso/AuthenticatorMgr", logger);
                    logger.log("IBKey Recovery", 2, "Reverted to hardcoded backup URL. Note: Server may still have an error.");
                }
            }

            ErrorCode error;
            // This check runs on whichever reply is current, so a failure from the backup URL is
            // reported here the same way as a first failure.
            if (this.api.hasErrorInResponse(httpInitResponse)) {
                error = IbKeyClient.parseErrorCode(this.api.getErrorMessage(httpInitResponse));
                if (verbose) {
                    logger.log("IBKey Recovery", 4, "(recovery) httpInitResponse: " + httpInitResponse);
                }

                callback.onError(error);
                this.api.clearSession();
            } else if (!Boolean.parseBoolean(this.httpClient.getJsonValue(httpInitResponse, "VALID_VERSION", logger))) {
                logger.log("IBKey Recovery", 4, "initialize(): Server reported an invalid version.");
                callback.onError(ErrorCode.SERVER_INVALID_VERSION);
                this.api.clearSession();
            } else {
                // parseServerConfig must run before isPhoneEnabled, which reads api.mgmtUrl.
                this.api.parseServerConfig(httpInitResponse);
                prodURL = this.httpClient.isPhoneEnabled(verbose, hashedDeviceID, this.api.mgmtUrl, logger);
                if (verbose) {
                    logger.log("IBKey Recovery", 2, "phoneEnabledResponse: " + prodURL);
                }

                if (this.api.hasErrorInResponse(prodURL)) {
                    error = IbKeyClient.parseErrorCode(this.api.getErrorMessage(prodURL));
                    if (verbose) {
                        logger.log("IBKey Recovery", 4, "(recovery) phoneEnabledResponse: " + prodURL);
                    }

                    callback.onError(error);
                    this.api.clearSession();
                } else {
                    JSONObject jsonResponse = new JSONObject(prodURL);
                    // A missing key counts as false. For example, a reply holding only
                    // {"HAS_DYNAMIC_AUTHENTICATOR":true} reports (true, false).
                    boolean hasAuthenticator = jsonResponse.has("HAS_DYNAMIC_AUTHENTICATOR") ? jsonResponse.getBoolean("HAS_DYNAMIC_AUTHENTICATOR") : false;
                    boolean fromStandalone = jsonResponse.has("FROM_STANDALONE") ? jsonResponse.getBoolean("FROM_STANDALONE") : false;

                    callback.onSuccess(hasAuthenticator, fromStandalone);
                    this.api.clearSession();
                }
            }
        } catch (Exception e) {
            logger.log("IBKey Recovery", 4, "checkRecoveryEligibility() hit an exception in execution");
            logger.log("IBKey Recovery", "Exception: ", e);
            callback.onError(ErrorCode.ERROR);
            this.api.clearSession();
        }
    }

    /**
     * First entry point for recovery when the device's data was lost. It opens a "RECOVERY"
     * session, runs the phone check and SRP, and ends with askSmsToken. On success the session is
     * not cleared, so validateRecovery2 can continue from it.
     */
    void initializeRecovery(boolean verbose, boolean withPrompts, String username, String password, String deviceID, Environment env, IBKeyLogger logger, PreferenceStore store, StorageHelper storeHelp, StatusCallback callback) {
        try {
            if (verbose) {
                logger.log("IBKey Recovery", 1, "recoveryInitialize() called");
            }

            if (!ActivationController.checkUuidChanged(verbose, logger, deviceID, this.api, store, callback)) {
                return;
            }

            if (!ActivationController.checkNetwork(logger, callback)) {
                return;
            }

            // This null check comes after the UUID and network checks, whereas startUuidRecovery
            // checks env first.
            if (env == null) {
                logger.log("IBKey Recovery", 4, "initialize(): No Server Environment.");
                callback.onError(ErrorCode.NO_SERVER_ENVIRONMENT);
                this.api.clearSession();
            } else {
                String httpInitResponse = this.httpClient.initByEnvironment(verbose, "RECOVERY", env, logger);
                if (verbose) {
                    logger.log("IBKey Recovery", 2, "(recoveryInit) httpInitResponse: " + httpInitResponse);
                }

                String url;
                // Same production fallback as in checkRecoveryEligibility2, but it tests the env
                // parameter rather than api.environment.
                if ((httpInitResponse == null || httpInitResponse.isEmpty() || this.api.hasErrorInResponse(httpInitResponse)) && env == Environment.PROD) {
                    logger.log("IBKey Recovery", 2, "Received an error, but attempting to use backup URL since this is production.");
                    url = logger.getStoredValue("PROD_BACKUP_URL");
                    if (url != null && !url.isEmpty()) {
                        httpInitResponse = this.httpClient.initSession(verbose, "RECOVERY", url, logger);
                        logger.log("IBKey Recovery", 2, "Reverted to backup URL in StoredPreferences. Note: Server may still have an error.");
                    } else {
                        httpInitResponse = this.httpClient.initSession(verbose, "RECOVERY", "https://backup.example/sso/AuthenticatorMgr", logger);
                        logger.log("IBKey Recovery", 2, "Reverted to hardcoded backup URL. Note: Server may still have an error.");
                    }
                }

                ErrorCode error;
                if (this.api.hasErrorInResponse(httpInitResponse)) {
                    error = IbKeyClient.parseErrorCode(this.api.getErrorMessage(httpInitResponse));
                    if (verbose) {
                        logger.log("IBKey Recovery", 4, "(recovery) httpInitResponse: " + httpInitResponse);
                    }

                    callback.onError(error);
                    this.api.clearSession();
                } else if (!Boolean.parseBoolean(this.httpClient.getJsonValue(httpInitResponse, "VALID_VERSION", logger))) {
                    if (verbose) {
                        logger.log("IBKey Recovery", 4, "initialize(): Server reported an invalid version.");
                    }

                    callback.onError(ErrorCode.SERVER_INVALID_VERSION);
                    this.api.clearSession();
                } else {
                    this.api.parseServerConfig(httpInitResponse);
                    // The server's MGMT_URL is cut down to its base by extractBaseUrl, and the
                    // result is kept in api.token.
                    url = this.httpClient.getJsonValue(httpInitResponse, "MGMT_URL", logger);
                    this.api.token = IbKeyClient.extractBaseUrl(url);
                    // Test mode goes through sendSecurityFeature2 with an empty feature string.
                    // The other path calls the phone check directly with the hashed ID.
                    if (this.api.testMode) {
                        this.sendSecurityFeature2(verbose, withPrompts, username, password, "", deviceID, false, logger, store, callback);
                    } else {
                        // The uuidChanged argument is false, so after SRP succeeds the flow ends
                        // in askSmsToken rather than the UUID branch.
                        this.checkPhoneEnabled2(verbose, withPrompts, username, password, IBKeyStoreUtils.hashForAlgorithm("SHA-1", deviceID), deviceID, false, logger, store, callback);
                    }
                }
            }
        } catch (Exception e) {
            logger.log("IBKey Recovery", 4, "startRecovery() hit an exception in execution");
            logger.log("IBKey Recovery", "Exception: ", e);
            callback.onError(ErrorCode.ERROR);
            this.api.clearSession();
        }
    }

    /**
     * Second entry point, for a device whose UUID has changed. Unlike initializeRecovery it skips
     * checkUuidChanged, checks env before the network, and opens a "UUID_CHANGED" session.
     */
    void startUuidRecovery(boolean verbose, boolean withPrompts, String username, String password, String deviceID, Environment env, IBKeyLogger logger, PreferenceStore store, StatusCallback callback) {
        try {
            if (verbose) {
                logger.log("IBKey Recovery", 1, "startUUIDRecovery() called");
            }

            if (env == null) {
                logger.log("IBKey Recovery", 4, "initialize(): No Server Environment.");
                callback.onError(ErrorCode.NO_SERVER_ENVIRONMENT);
                this.api.clearSession();
            } else {
                if (!ActivationController.checkNetwork(logger, callback)) {
                    return;
                }

                String httpInitResponse = this.httpClient.initByEnvironment(verbose, "UUID_CHANGED", env, logger);
                if (verbose) {
                    logger.log("IBKey Recovery", 2, "(recoveryInit) httpInitResponse: " + httpInitResponse);
                }

                String prodURL;
                // Same PROD-only fallback to a stored or built-in backup URL as in the other entry
                // points.
                if ((httpInitResponse == null || httpInitResponse.isEmpty() || this.api.hasErrorInResponse(httpInitResponse)) && env == Environment.PROD) {
                    logger.log("IBKey Recovery", 2, "Received an error, but attempting to use backup URL since this is production.");
                    prodURL = logger.getStoredValue("PROD_BACKUP_URL");
                    if (prodURL != null && !prodURL.isEmpty()) {
                        httpInitResponse = this.httpClient.initSession(verbose, "UUID_CHANGED", prodURL, logger);
                        logger.log("IBKey Recovery", 2, "Reverted to backup URL in StoredPreferences. Note: Server may still have an error.");
                    } else {
                        httpInitResponse = this.httpClient.initSession(verbose, "UUID_CHANGED", "https://backup.example/sso/AuthenticatorMgr", logger);
                        logger.log("IBKey Recovery", 2, "Reverted to hardcoded backup URL. Note: Server may still have an error.");
                    }
                }

                if (this.api.hasErrorInResponse(httpInitResponse)) {
                    ErrorCode error = IbKeyClient.parseErrorCode(this.api.getErrorMessage(httpInitResponse));
                    if (verbose) {
                        logger.log("IBKey Recovery", 4, "(recovery) httpInitResponse: " + httpInitResponse);
                    }

                    callback.onError(error);
                    this.api.clearSession();
                } else if (!Boolean.parseBoolean(this.httpClient.getJsonValue(httpInitResponse, "VALID_VERSION", logger))) {
                    logger.log("IBKey Recovery", 4, "initialize(): Server reported an invalid version.");
                    callback.onError(ErrorCode.SERVER_INVALID_VERSION);
                    this.api.clearSession();
                } else {
                    this.api.parseServerConfig(httpInitResponse);
                    // prodURL is reused here for the MGMT_URL value; its base becomes api.token,
                    // as in initializeRecovery.
                    prodURL = this.httpClient.getJsonValue(httpInitResponse, "MGMT_URL", logger);
                    this.api.token = IbKeyClient.extractBaseUrl(prodURL);
                    if (this.api.testMode) {
                        // The uuidChanged argument is true, so after SRP the flow goes to
                        // askSmsTokenUuidChanged, which also replaces the stored hashed UUID.
                        this.sendSecurityFeature2(verbose, withPrompts, username, password, "", deviceID, true, logger, store, callback);
                    } else {
                        this.checkPhoneEnabled2(verbose, withPrompts, username, password, IBKeyStoreUtils.hashForAlgorithm("SHA-1", deviceID), deviceID, true, logger, store, callback);
                    }
                }
            }
        } catch (Exception e) {
            logger.log("IBKey Recovery", 4, "startRecovery() hit an exception in execution");
            logger.log("IBKey Recovery", "Exception: ", e);
            callback.onError(ErrorCode.ERROR);
            this.api.clearSession();
        }
    }

    /**
     * Optional step run before the phone check. Outside test mode it only forwards to
     * checkPhoneEnabled2. In test mode it first records the given feature with the server. Its own
     * failure paths report through the callback and clear the session.
     */
    private void sendSecurityFeature2(final boolean verbose, final boolean withPrompts, final String username, final String password, String feature, String deviceID, final boolean uuidChanged, final IBKeyLogger logger, final PreferenceStore store, final StatusCallback callback) throws InterruptedException, NoSuchAlgorithmException, JSONException {
        if (verbose) {
            logger.log("IBKey Recovery", 1, "sendSecurityFeature() called");
        }

        // checkUuidChanged runs again here with the same deviceID; a false result stops the flow
        // without a callback call from this method.
        if (!ActivationController.checkUuidChanged(verbose, logger, deviceID, this.api, store, callback)) {
            return;
        }

        final String hashedDeviceID = IBKeyStoreUtils.hashForAlgorithm("SHA-1", deviceID);

        // Outside test mode no record request is sent, and the phone check runs at once.
        if (!this.api.testMode) {
            logger.log("IBKey Recovery", 2, "Phone not jailbroken, skipping sendSecurityFeature and calling checkPhoneEnabled()");
            this.checkPhoneEnabled2(verbose, withPrompts, username, password, hashedDeviceID, deviceID, uuidChanged, logger, store, callback);
        } else {
            // Sends the hashed device ID, the feature string and the fixed "T" value to the
            // management URL parsed from the server config.
            String recordSecurityFeatureResponse = this.httpClient.recordSecondFactor(verbose, IbKeyClient.verbose, hashedDeviceID, feature, "T", this.api.mgmtUrl, logger);
            if (verbose) {
                logger.log("IBKey Recovery", 2, "recordSecurityFeatureResponse: " + recordSecurityFeatureResponse);
            }

            if (this.api.hasErrorInResponse(recordSecurityFeatureResponse)) {
                ErrorCode error = IbKeyClient.parseErrorCode(this.api.getErrorMessage(recordSecurityFeatureResponse));
                if (verbose) {
                    logger.log("IBKey Recovery", 4, "(recovery) recordSecurityFeatureResponse: " + recordSecurityFeatureResponse);
                }

                callback.onError(error);
                this.api.clearSession();
            } else {
                JSONObject json = new JSONObject(recordSecurityFeatureResponse);
                // A RESULT of "true" is only logged. The flow continues to the phone check
                // whatever RESULT says.
                if (json.has("RESULT") && Boolean.parseBoolean(json.getString("RESULT"))) {
                    logger.log("IBKey Recovery", 4, "sendSecurityFeature(): Server reported that the app is jailbroken. This is not a breaking error");
                }

                this.checkPhoneEnabled2(verbose, withPrompts, username, password, hashedDeviceID, deviceID, uuidChanged, logger, store, callback);
            }
        }
    }

    /**
     * Confirms with the server that the hashed device ID is active, then starts the SRP exchange.
     * The callback passed to SRP picks the next step according to uuidChanged.
     */
    private void checkPhoneEnabled2(final boolean verbose, final boolean withPrompts, final String username, final String password, final String hashedDeviceID, final String deviceID, final boolean uuidChanged, final IBKeyLogger logger, final PreferenceStore store, final StatusCallback callback) throws InterruptedException {
        if (verbose) {
            logger.log("IBKey Recovery", 1, "checkPhoneEnabled() called");
        }

        String checkPhoneEnabledResponse = this.httpClient.isPhoneActive(verbose, hashedDeviceID, this.api.mgmtUrl, logger);
        if (verbose) {
            logger.log("IBKey Recovery", 2, "checkPhoneEnabledResponse: " + checkPhoneEnabledResponse);
        }

        if (this.api.hasErrorInResponse(checkPhoneEnabledResponse)) {
            ErrorCode error = IbKeyClient.parseErrorCode(this.api.getErrorMessage(checkPhoneEnabledResponse));
            if (verbose) {
                logger.log("IBKey Recovery", 4, "(recovery) checkPhoneEnabledResponse: " + checkPhoneEnabledResponse);
            }

            callback.onError(error);
            this.api.clearSession();
        } else {
            // This callback is invoked by srpCompleteRecovery only after the server's M2 proof has
            // been verified. SRP failures reach onError below.
            this.srpInitRecovery2(verbose, withPrompts, username, password, logger, new StatusCallback() {
                @Override
                public void onComplete(boolean status) {
                    try {
                        if (uuidChanged) {
                            RecoveryHandler.this.askSmsTokenUuidChanged(verbose, deviceID, logger, store, callback);
                        } else {
                            RecoveryHandler.this.askSmsToken(verbose, logger, callback);
                        }
                    } catch (Exception e) {
                        logger.log("IBKey Recovery", 4, "checkPhoneEnabled()'s inner function  hit an exception in execution");
                        logger.log("IBKey Recovery", "Exception: ", e);
                        callback.onError(ErrorCode.ERROR);
                        RecoveryHandler.this.api.clearSession();
                    }
                }

                @Override
                public void onError(ErrorCode error) {
                    logger.log("IBKey Recovery", 4, "checkPhoneEnabled(): inner function, fail: " + error);
                    callback.onError(error);
                    RecoveryHandler.this.api.clearSession();
                }
            });
        }
    }

    /**
     * Tells the server to start recovery for a changed UUID. On success it replaces the stored
     * hashed UUID and reports completion, leaving the session open for validateRecovery2.
     */
    private void askSmsTokenUuidChanged(boolean verbose, String deviceID, IBKeyLogger logger, PreferenceStore store, StatusCallback callback) throws NoSuchAlgorithmException {
        if (verbose) {
            logger.log("IBKey Recovery", 1, "askSMSTokenUUIDChanged() called");
        }

        String initRecoverUUIDResponse = this.httpClient.initRecoverAuth(verbose, this.api.mgmtUrl, logger);
        if (verbose) {
            logger.log("IBKey Recovery", 2, "initRecoverUUIDResponse: " + initRecoverUUIDResponse);
        }

        if (this.api.hasErrorInResponse(initRecoverUUIDResponse)) {
            ErrorCode error = IbKeyClient.parseErrorCode(this.api.getErrorMessage(initRecoverUUIDResponse));
            if (verbose) {
                logger.log("IBKey Recovery", 4, "(recovery) initRecoverUUIDResponse: " + initRecoverUUIDResponse);
            }

            callback.onError(error);
            this.api.clearSession();
        } else {
            // The old hash is removed before saveHashedUuid stores the hash of the current
            // deviceID, so later UUID checks compare against the new device ID.
            store.remove("HASHED_1_UUID");
            PhoneAuthUtils.saveHashedUuid(verbose, deviceID, store, logger);
            callback.onComplete(true);
        }
    }

    /**
     * Tells the server to start recovery after data loss. Completion is reported unless the server
     * explicitly says the start failed.
     */
    private void askSmsToken(boolean verbose, IBKeyLogger logger, StatusCallback callback) throws JSONException {
        if (verbose) {
            logger.log("IBKey Recovery", 1, "askSMSToken() called");
        }

        String initRecoverDataLossResponse = this.httpClient.initRecoverAuthDataLoss(verbose, this.api.mgmtUrl, logger);
        if (verbose) {
            logger.log("IBKey Recovery", 2, "initRecoverDataLossResponse: " + initRecoverDataLossResponse);
        }

        if (this.api.hasErrorInResponse(initRecoverDataLossResponse)) {
            ErrorCode error = IbKeyClient.parseErrorCode(this.api.getErrorMessage(initRecoverDataLossResponse));
            if (verbose) {
                logger.log("IBKey Recovery", 4, "(recovery) initRecoverDataLossResponse: " + initRecoverDataLossResponse);
            }

            callback.onError(error);
            this.api.clearSession();
        } else {
            JSONObject json = new JSONObject(initRecoverDataLossResponse);
            // Only an explicit false RESULT fails this step. A reply without RESULT, or with
            // RESULT "true", reaches onComplete.
            if (json.has("RESULT") && !Boolean.parseBoolean(json.getString("RESULT"))) {
                logger.log("IBKey Recovery", 4, "askSMSToken(): Server reported INIT_RECOVER_AUTH_DATA_LOSS is false.");
                callback.onError(ErrorCode.INIT_RECOVER_DATA_AUTH_LOSS_FALSE);
                this.api.clearSession();
            } else {
                callback.onComplete(true);
            }
        }
    }

    /**
     * Final server call of the validation chain. It sends the OCRA response together with the
     * RSA-encrypted username and password, then reads the activation outcome into responseParams.
     */
    private void sendRecoveryChallengeResponse2(boolean verbose, String ocraResponse, String username, String password, IBKeyLogger logger, PreferenceStore store, StorageHelper storeHelp, StatusCallback callback) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (verbose) {
            logger.log("IBKey Recovery", 1, "sendRecoveryChallengeResponse() called");
        }

        JSONObject params = this.api.responseParams;
        // The modulus and exponent from GET_PARAMS are hex strings. For example, an exponent of
        // "10001" becomes 65537.
        String encryptedUsername = SrpCalculator.rsaEncrypt(username, new BigInteger(params.getString("modulus"), 16), new BigInteger(params.getString("exponent"), 16));
        String encryptedPassword = SrpCalculator.rsaEncrypt(password, new BigInteger(params.getString("modulus"), 16), new BigInteger(params.getString("exponent"), 16));
        // Besides the credentials, the request carries client identity fields from the client:
        // clientId, appVersion, userAgent, platform, and the device ID supplied by the logger.
        String completeResult = this.httpClient.completeRecoverAuth(verbose, ocraResponse, encryptedUsername, encryptedPassword, this.api.clientId, this.api.appVersion, logger.getDeviceId(), this.api.userAgent, this.api.platform, this.api.mgmtUrl, logger);
        if (verbose) {
            logger.log("IBKey Recovery", 2, "completeRecovery: " + completeResult);
        }

        if (this.api.hasErrorInResponse(completeResult)) {
            ErrorCode error = IbKeyClient.parseErrorCode(this.api.getErrorMessage(completeResult));
            if (verbose) {
                logger.log("IBKey Recovery", 4, "(recovery) completeRecoveryResponse: " + completeResult);
            }

            callback.onError(error);
            // For SE_SMS_NOT_VALIDATED the session is kept, so validateRecovery2 can be called
            // again on it. Every other error clears the session.
            if (error != ErrorCode.SE_SMS_NOT_VALIDATED) {
                this.api.clearSession();
            }
        } else {
            // The reply values are stored in responseParams; saveKeysAsFirstUser2 receives the
            // same object.
            params.put("activation_result", this.httpClient.getJsonValue(completeResult, "ACTIVATION_RESULT", logger));
            params.put("RESULT", this.httpClient.getJsonValue(completeResult, "RESULT", logger));
            params.put("serialNo", this.httpClient.getJsonValue(completeResult, "SERIAL_NO", logger));
            // RESULT "true" with activation_result "true" saves the keys. RESULT "true" with any
            // other activation_result gives ACTIVATION_FAILED. RESULT not "true" gives
            // ACTIVATION_FAILED_OCRA, whatever activation_result is.
            if (Boolean.parseBoolean(params.getString("RESULT")) && !Boolean.parseBoolean(params.getString("activation_result"))) {
                logger.log("IBKey Recovery", 3, "sendChallengeResponse() could not activate, try again later");
                callback.onError(ErrorCode.ACTIVATION_FAILED);
                this.api.clearSession();
            } else if (!Boolean.parseBoolean(params.getString("RESULT"))) {
                logger.log("IBKey Recovery", 3, "sendChallengeResponse() calculation failed");
                callback.onError(ErrorCode.ACTIVATION_FAILED_OCRA);
                this.api.clearSession();
            } else {
                // Key saving is handed to a new ActivationController on the same client, and that
                // controller reports the final outcome through the same callback.
                ActivationController controller = new ActivationController(this.api);
                controller.saveKeysAsFirstUser2(verbose, username, password, params, logger, storeHelp, store, callback);
            }
        }
    }

    /**
     * Client side of the SRP handshake. It sends A = g^a mod N and receives the server's B and
     * salt. If the server's hash, N, g or protocol differ from the session's, it adopts them and
     * starts over.
     */
    private void srpInitRecovery2(boolean verbose, boolean withPrompts, String username, String password, IBKeyLogger logger, StatusCallback callback) throws InterruptedException {
        if (verbose) {
            logger.log("IBKey Recovery", 1, "srpInitRecovery() called");
        }

        // Username and password go into the session because srpCompleteRecovery reads them from
        // there, not from parameters.
        this.api.session.setUsername(username);
        this.api.session.setPassword(password);
        // A fresh random 256-bit private value a is drawn on every call, including each retry
        // after a parameter mismatch.
        this.api.session.setPrivateA((new BigInteger(256, new SecureRandom())));
        // A is computed from a, the session's generator and its modulus, and stored as a hex
        // string, which is the form sent to the server and hashed later.
        this.api.session.setPublicA(SrpCalculator.modPowHex(this.api.session.getPrivateA(), this.api.session.getGenerator(), this.api.session.getModulus()));
        String httpAuthResponse = this.httpClient.initRequest(verbose, withPrompts, username, this.api.session.getPublicA(), this.api.recoveryAuthUrl, logger);
        if (verbose) {
            logger.log("IBKey Recovery", 2, "(recovery) httpAuthResponse: " + httpAuthResponse);
        }

        if (this.api.hasErrorInResponse(httpAuthResponse)) {
            ErrorCode error = IbKeyClient.parseErrorCode(this.api.getErrorMessage(httpAuthResponse));
            if (verbose) {
                logger.log("IBKey Recovery", 4, "(recovery) httpAuthResponse: " + httpAuthResponse);
            }

            callback.onError(error);
            this.api.clearSession();
        } else {
            // Adopt the server's SRP parameters and start over when they differ from ours
            if (!this.api.session.getHashAlgorithm().equals(this.httpClient.getJsonValue(httpAuthResponse, "hash", logger)) || !this.api.session.getModulus().equals(this.httpClient.getJsonValue(httpAuthResponse, "N", logger)) || !this.api.session.getGenerator().equals(this.httpClient.getJsonValue(httpAuthResponse, "g", logger)) || !this.api.session.getProtocol().equals(this.httpClient.getJsonValue(httpAuthResponse, "proto", logger))) {
                logger.log("IBKey Recovery", 2, "server values did not match with defaults, calling srpInit() again for try: " + this.api.attemptCount);
                this.api.session.setHashAlgorithm(this.httpClient.getJsonValue(httpAuthResponse, "hash", logger));
                this.api.session.setModulus(this.httpClient.getJsonValue(httpAuthResponse, "N", logger));
                this.api.session.setGenerator(this.httpClient.getJsonValue(httpAuthResponse, "g", logger));
                this.api.session.setProtocol(this.httpClient.getJsonValue(httpAuthResponse, "proto", logger));
                // attemptCount lives on the shared client, so it adds up across retries of this
                // call.
                this.api.attemptCount++;
                TimeUnit.SECONDS.sleep(1L);
                // If attemptCount starts at 0, mismatches on the first four replies raise it to 1
                // through 4 and each triggers a retry. A fifth mismatch raises it to 5 and fails
                // with SRPINIT_LOOP_SAFEGUARD.
                if (this.api.attemptCount >= 5) {
                    logger.log("IBKey Recovery", 4, "srpInit() was called too many times. Executing callback.fail()");
                    callback.onError(ErrorCode.SRPINIT_LOOP_SAFEGUARD);
                    this.api.clearSession();
                    return;
                }

                // The recursive call returns here with no further work, because the retry reports
                // to the callback itself.
                this.srpInitRecovery2(verbose, withPrompts, username, password, logger, callback);
                return;
            }

            // The "lp" flag decides password length. An absent or non-"true" value means long
            // passwords are off.
            boolean useLongPass = Boolean.parseBoolean(this.httpClient.getJsonValue(httpAuthResponse, "lp", logger));
            logger.log("IBKey Recovery", 2, "long passwords enabled: " + useLongPass);
            // With long passwords off, only the first 8 characters are used for SRP. For example,
            // "recoverpass1" becomes "recoverp"; a password of 8 or fewer characters is left
            // unchanged.
            if (!useLongPass && this.api.session.getPassword().length() > 8) {
                this.api.session.setPassword(this.api.session.getPassword().substring(0, 8));
            }

            // B arrives as hex and is kept as a BigInteger. The salt is kept exactly as the server
            // sent it.
            this.api.session.setServerB(new BigInteger(this.httpClient.getJsonValue(httpAuthResponse, "B", logger), 16));
            this.api.session.setSalt(this.httpClient.getJsonValue(httpAuthResponse, "s", logger));
            this.srpCompleteRecovery(verbose, withPrompts, logger, callback);
        }
    }

    /**
     * Derives the session key K and the proofs M1 and M2 from the session values, sends M1 to the
     * server and checks the server's M2. A match calls onComplete(true).
     */
    private void srpCompleteRecovery(boolean verbose, boolean withPrompts, IBKeyLogger logger, StatusCallback callback) {
        if (verbose) {
            logger.log("IBKey Recovery", 1, "srpCompleteRecovery started");
        }

        // K must be set first, because generateM2 below reads it back from the session.
        this.api.session.setSessionKey(HashUtils.hashSrpInputs(this.api.session.getUsername(), this.api.session.getPassword(), this.api.session.getPrivateA().toString(16), this.api.session.getPublicA(), this.api.session.getSalt(), this.api.session.getModulus(), this.api.session.getGenerator(), this.api.session.getServerB().toString(16), this.api.session.getHashAlgorithm()));

        this.api.session.setM1(SrpCalculator.generateM1(this.api.session.getUsername(), this.api.session.getPassword(), this.api.session.getPrivateA().toString(16), this.api.session.getPublicA(), this.api.session.getSalt(), this.api.session.getModulus(), this.api.session.getGenerator(), this.api.session.getServerB().toString(16), this.api.session.getHashAlgorithm(), logger));

        // M2 is computed from A, K and M1, so it depends on both earlier results.
        this.api.session.setM2Client(SrpCalculator.generateM2(this.api.session.getPublicA(), this.api.session.getSessionKey(), this.api.session.getM1(), this.api.session.getHashAlgorithm(), logger));
        // Diagnostic output needs both verbose and withPrompts. Username, a and K pass through
        // logger.redact; the public values are printed as they are.
        if (verbose && withPrompts) {
            logger.log("IBKey Recovery", 2, "SRP username " + logger.redact(this.api.session.getUsername()));
            logger.log("IBKey Recovery", 2, "SRP salt " + this.api.session.getSalt());
            logger.log("IBKey Recovery", 2, "SRP a " + logger.redact(this.api.session.getPrivateA().toString(16)));
            logger.log("IBKey Recovery", 2, "SRP A " + this.api.session.getPublicA());
            logger.log("IBKey Recovery", 2, "SRP B " + this.api.session.getServerB().toString(16));
            logger.log("IBKey Recovery", 2, "SRP K " + logger.redact(this.api.session.getSessionKey().toString()));
            logger.log("IBKey Recovery", 2, "SRP M1 " + this.api.session.getM1().toString(16));
            logger.log("IBKey Recovery", 2, "SRP M2 Client " + this.api.session.getM2Client().toString(16));
        }

        // M1 is sent as hex to the same recovery auth URL that was used for the init request.
        String httpCompleteAuthResponse = this.httpClient.completeAuth(verbose, withPrompts, this.api.session.getM1().toString(16), this.api.recoveryAuthUrl, logger);
        if (this.api.hasErrorInResponse(httpCompleteAuthResponse)) {
            ErrorCode error = IbKeyClient.parseErrorCode(this.api.getErrorMessage(httpCompleteAuthResponse));
            if (verbose) {
                logger.log("IBKey Recovery", 4, "(recovery) httpCompleteAuthResponse: " + httpCompleteAuthResponse);
            }

            callback.onError(error);
            this.api.clearSession();
        } else {
            if (verbose) {
                logger.log("IBKey Recovery", 2, "(recovery) httpCompleteAuthResponse: " + httpCompleteAuthResponse);
            }

            // The max-login flag is checked before M2. A reply that has both reached_max_login
            // true and an M2 value reports MAX_LOGINS_REACHED.
            if (this.httpClient.jsonPropExists(httpCompleteAuthResponse, "reached_max_login", logger) && Boolean.parseBoolean(this.httpClient.getJsonValue(httpCompleteAuthResponse, "reached_max_login", logger))) {
                logger.log("IBKey Recovery", 4, "Reached max login for user " + logger.redact(this.api.session.getUsername()) + " when attempting to COMPLETEAUTH");
                callback.onError(ErrorCode.MAX_LOGINS_REACHED);
                this.api.clearSession();
            } else if (this.httpClient.jsonPropExists(httpCompleteAuthResponse, "M2", logger) && this.httpClient.getJsonValue(httpCompleteAuthResponse, "M2", logger).equalsIgnoreCase("null")) {
                logger.log("IBKey Recovery", 4, "Server rejected our M1");
                callback.onError(ErrorCode.M1_REJECTED);
                this.api.clearSession();
            } else {
                String serverM2 = this.httpClient.getJsonValue(httpCompleteAuthResponse, "M2", logger);
                // verifyServerProof is given the whole reply and does the comparison with the
                // session's A, K and M1 itself. serverM2 above is read only for the log line.
                if (!SrpCalculator.verifyServerProof(httpCompleteAuthResponse, this.api.session.getPublicA(), this.api.session.getSessionKey(), this.api.session.getM1(), this.api.session.getHashAlgorithm(), logger)) {
                    logger.log("IBKey Recovery", 4, "verifyM2 failed, server and client M2 do not match.");
                    logger.log("IBKey Recovery", 4, "Server M2: " + serverM2);
                    if (verbose && withPrompts) {
                        logger.log("IBKey Recovery", 4, "Client M2: " + this.api.session.getClientM2());
                    }

                    callback.onError(ErrorCode.CLIENT_SERVER_M2_MISMATCH);
                    this.api.clearSession();
                } else {
                    logger.log("IBKey Recovery", 2, "Server M2 verified successfully.");
                    callback.onComplete(true);
                }
            }
        }
    }

    /**
     * Builds the OCRA response for recovery. The key is derived from the SRP session key and the
     * password, the question is the hashed server challenge, and the username hash goes in as
     * extra data.
     */
    private void constructChallengeResponseRecovery2(boolean verbose, String username, String password, IBKeyLogger logger, PreferenceStore store, StorageHelper storeHelp, StatusCallback callback) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (verbose) {
            logger.log("IBKey Recovery", 1, "constructChallengeResponseRecovery() called");
        }

        JSONObject params = this.api.responseParams;
        // The challenge is hashed with HashUtils.hashString's own algorithm, while the username is
        // hashed with the server's hashAlgo. Both results are upper-cased before they go into
        // OCRA.
        String challenge = HashUtils.hashString(params.getString("challenge")).toUpperCase();
        String formattedUsername = HashUtils.hashStrings(params.getString("hashAlgo"), new String[]{username}).toUpperCase();
        // toByteArray returns the minimal two's-complement form, so a key whose top bit is set
        // gains a leading zero byte. hashedSK below hashes that same form, and this copy is used
        // only in the log output.
        byte[] hexToBytesK = this.api.session.getSessionKey().toByteArray();
        String hashedSK = HashUtils.hashBytes(params.getString("hashAlgo"), new byte[][]{this.api.session.getSessionKey().toByteArray()});
        // ocraKey is the hash, with hashAlgo, of hashedSK's bytes followed by the bytes of the
        // password argument, using the platform default charset for both.
        params.put("ocraKey", HashUtils.hashBytes(params.getString("hashAlgo"), new byte[][]{hashedSK.getBytes(), password.getBytes()}));
        // The counter is fixed at 1 and passed as hex, which is "1".
        params.put("counter", 1);
        if (IbKeyClient.verbose) {
            logger.log("IBKey Recovery", 2, "hexToBytesK: " + logger.redact(new String(hexToBytesK)));
            logger.log("IBKey Recovery", 2, "hashedSK: " + logger.redact(hashedSK));
            logger.log("IBKey Recovery", 2, "ocraKey: " + logger.redact(params.getString("ocraKey")));
        }

        // generateOcra receives the server's algo, the derived key, the counter, the challenge and
        // the username hash, with the last two arguments null.
        String ocraResponse = OcraUtils.generateOcra(params.getString("algo"), params.getString("ocraKey"), Integer.toHexString(params.getInt("counter")), challenge, formattedUsername, null, null);
        if (IbKeyClient.verbose) {
            logger.log("IBKey Recovery", 2, "Generated OCRA response: " + ocraResponse);
        }

        this.sendRecoveryChallengeResponse2(verbose, ocraResponse, username, password, logger, store, storeHelp, callback);
    }

    /**
     * Fetches the OCRA and RSA parameters from the management URL into responseParams. It
     * continues to the challenge-response only when both the modulus and the exponent are present.
     */
    private void startOcraInitializationRecovery2(boolean verbose, String username, String password, IBKeyLogger logger, PreferenceStore store, StorageHelper storeHelp, StatusCallback callback) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (verbose) {
            logger.log("IBKey Recovery", 1, "startOcraInitializationRecovery() called");
        }

        // This runs only after the access code has been accepted, and it uses the mgmtUrl set
        // during session setup.
        String ocraInitializationResponse = this.httpClient.getParams(verbose, this.api.mgmtUrl, logger);
        if (verbose) {
            logger.log("IBKey Recovery", 2, "startOcraInitializationRecovery Response: " + ocraInitializationResponse);
        }

        if (this.api.hasErrorInResponse(ocraInitializationResponse)) {
            ErrorCode error = IbKeyClient.parseErrorCode(this.api.getErrorMessage(ocraInitializationResponse));
            if (verbose) {
                logger.log("IBKey Recovery", 4, "(recovery) ocraInitializationResponse: " + ocraInitializationResponse);
            }

            callback.onError(error);
            this.api.clearSession();
        } else {
            JSONObject params = this.api.responseParams;
            params.put("algo", this.httpClient.getJsonValue(ocraInitializationResponse, "ALGO", logger));
            params.put("exponent", this.httpClient.getJsonValue(ocraInitializationResponse, "EXPONENT", logger));
            params.put("modulus", this.httpClient.getJsonValue(ocraInitializationResponse, "MODULUS", logger));
            params.put("hashAlgo", this.httpClient.getJsonValue(ocraInitializationResponse, "HASH_ALGO", logger));
            // Spaces are stripped from the challenge before it is stored; for example, "12 34 56"
            // becomes "123456".
            params.put("challenge", this.httpClient.getJsonValue(ocraInitializationResponse, "CHALLENGE", logger).replace(" ", ""));
            if (verbose && IbKeyClient.verbose) {
                logger.log("IBKey Recovery", 2, "ocra.exponent: " + params.getString("exponent"));
                logger.log("IBKey Recovery", 2, "ocra.modulus: " + params.getString("modulus"));
            }

            // An empty modulus or exponent stops the flow with MISSING_MODULUS_OR_EXPONENT, before
            // any RSA encryption is tried.
            if (params.getString("modulus") != null && !params.getString("modulus").isEmpty() && params.getString("exponent") != null && !params.getString("exponent").isEmpty()) {
                this.constructChallengeResponseRecovery2(verbose, username, password, logger, store, storeHelp, callback);
            } else {
                logger.log("IBKey Recovery", 4, "Error: modulus or exponent from GET_PARAMS is empty. Returning.");
                callback.onError(ErrorCode.MISSING_MODULUS_OR_EXPONENT);
                this.api.clearSession();
            }
        }
    }

    /**
     * Second phase of recovery, called with the code the user received. It validates the code,
     * then runs GET_PARAMS, the OCRA response and the final completion call in order, on the
     * session opened by an earlier initializeRecovery or startUuidRecovery.
     */
    void validateRecovery2(boolean verbose, String username, String password, String activationCode, IBKeyLogger logger, PreferenceStore store, StorageHelper storeHelp, StatusCallback callback) {
        try {
            if (verbose) {
                logger.log("IBKey Recovery", 1, "validateRecovery() called");
            }

            // The activation code goes to the management URL from the earlier session setup.
            String acValidationResponse = this.httpClient.validateAccessCode(verbose, activationCode, this.api.mgmtUrl, logger);
            if (verbose) {
                logger.log("IBKey Recovery", 2, "activation code validation response: " + acValidationResponse);
            }

            if (this.api.hasErrorInResponse(acValidationResponse)) {
                ErrorCode error = IbKeyClient.parseErrorCode(this.api.getErrorMessage(acValidationResponse));
                if (verbose) {
                    logger.log("IBKey Recovery", 4, "(recovery) acValidationResponse: " + acValidationResponse);
                }

                callback.onError(error);
                // As with the completion call, SE_SMS_NOT_VALIDATED keeps the session so another
                // code can be tried on it; any other error clears it.
                if (error != ErrorCode.SE_SMS_NOT_VALIDATED) {
                    this.api.clearSession();
                }
            } else {
                this.startOcraInitializationRecovery2(verbose, username, password, logger, store, storeHelp, callback);
            }
        } catch (Exception e) {
            logger.log("IBKey Recovery", 4, "validateRecovery() hit an exception in execution");
            logger.log("IBKey Recovery", "Exception: ", e);
            callback.onError(ErrorCode.ERROR);
            this.api.clearSession();
        }

    }

    /**
     * Cloning is refused, so no second handler can share this one's client and HTTP helper through
     * a copy.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
