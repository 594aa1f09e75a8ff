/*
 * Reports this device to a management server and returns the debit-card and merchant lists that
 * the server holds for it. reportToServer3 checks the stored device id and the network, opens a
 * REPORT session, and loads the server config from the reply. It then registers the push endpoint
 * through savePushNotificationDetails2. Only when that registration completes does its callback
 * record phone info, record a second-factor flag in test mode, and call
 * checkDebitCardForReporting2, which stores the lists in the preference store and hands them to
 * the ListCallback. Every outcome reaches the caller through the callback, and the handler shares
 * the IbKeyClient passed in for its environment, ids, URLs and session.
 */
package AlvoVik;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own beyond the shared client and an HTTP requester, so several reports on
 * one handler all read and change the same IbKeyClient.
 */
final class BaseAuthenticationHandler {
    /**
     * Supplies the logger and config, storage, preferences, environment, ids, URLs and test flag,
     * and is also used to clear the session on several failure paths.
     */
    private IbKeyClient state;
    /**
     * Created once per handler and used for every server call made here.
     */
    private IbKeyHttpClient requester;

    BaseAuthenticationHandler(IbKeyClient passedClient) {
        this.state = passedClient;
        this.requester = new IbKeyHttpClient();
    }

    /**
     * Returns nothing; the caller learns the outcome only through the callback, either as an error
     * code or as onLists from checkDebitCardForReporting2. The early checks are passed the
     * callback, and when they return false this method just stops.
     */
    void reportToServer3(boolean verbose, final String username, final String serialNum, final ListCallback callback) {
        try {
            final IBKeyLogger logger = this.state.config;
            final StorageHelper storageHelper = this.state.storageHelper;
            final PreferenceStore preferenceStore = this.state.preferences;
            if (!ActivationController.checkUuidChanged(verbose, logger, serialNum, this.state, preferenceStore, callback)) {
                return;
            }
            if (!ActivationController.checkNetwork(logger, callback)) {
                return;
            }
            // The raw reply string is kept and read again below for errors, VALID_VERSION and
            // server config.
            String initResponse = this.requester.initByEnvironment(verbose, "REPORT", this.state.environment, logger);
            if (verbose) {
                logger.log("IBKey Reporting", 2, "(reportToServer) httpInitResponse: " + initResponse);
            }
            // In production a failed init request is retried against a backup URL.
            if ((initResponse == null || initResponse.isEmpty() || this.state.hasErrorInResponse(initResponse)) && this.state.environment == Environment.PROD) {
                logger.log("IBKey Reporting", 2, "Received an error, but attempting to use backup URL since this is production.");
                // A backup URL stored under PROD_BACKUP_URL takes priority, and the fixed URL is
                // used only when that preference is null or empty.
                String backupUrl = logger.getPrefString("PROD_BACKUP_URL");
                if (backupUrl == null || backupUrl.isEmpty()) {
                    initResponse = this.requester.initSession(verbose, "REPORT", "https://auth-backup.example/sso/AuthenticatorMgr", logger);
                    logger.log("IBKey Reporting", 2, "Reverted to hardcoded backup URL. Note: Server may still have an error.");
                } else {
                    initResponse = this.requester.initSession(verbose, "REPORT", backupUrl, logger);
                    logger.log("IBKey Reporting", 2, "Reverted to backup URL in StoredPreferences. Note: Server may still have an error.");
                }
            }
            // This check runs on the fallback reply when one was made. Only timeout and connection
            // failure end the report here; any other error code is logged and the flow continues
            // with the same reply.
            if (this.state.hasErrorInResponse(initResponse)) {
                ErrorCode errorCode = IbKeyClient.parseErrorCode(this.state.getErrorMessage(initResponse));
                logger.log("IBKey Reporting", 4, "(reporting) httpInitResponse: " + initResponse);
                if (errorCode == ErrorCode.CONNECTION_TIMED_OUT || errorCode == ErrorCode.HTTP_CONNECTION_FAILED) {
                    callback.onError(errorCode);
                    return;
                }
            }
            // A missing or false VALID_VERSION only logs, because Boolean.parseBoolean yields
            // false for anything other than "true".
            if (!Boolean.parseBoolean(IbKeyHttpClient.getJsonValue(initResponse, "VALID_VERSION", logger))) {
                logger.log("IBKey Reporting", 4, "reportToServer() init error: Server reported an invalid version. Attempting to continue anyways.");
            }
            // The init reply is applied to shared state here, before the push and reporting calls
            // below read fields such as mgmtUrl from it.
            this.state.parseServerConfig(initResponse);
            if (verbose) {
                logger.log("IBKey Reporting", 1, "reportToServer() called");
            }

            // The rest of the report runs inside onComplete. Its boolean result is not checked, so
            // a push registration that returns RESULT false still goes on to report.
            savePushNotificationDetails2(verbose, username, serialNum, logger,
            		preferenceStore, storageHelper, new StatusCallback() {
                @Override
                public void onComplete(boolean result) {
                    try {
                        // An unset environment ends the report with NO_SERVER_ENVIRONMENT before
                        // any further server call.
                        if (BaseAuthenticationHandler.this.state.environment == null) {
                            logger.log("IBKey Reporting", 4, "(report) initialize(): No Server Environment.");
                            callback.onError(ErrorCode.NO_SERVER_ENVIRONMENT);
                            return;
                        } else if (ActivationController.checkUuidChanged(verbose, logger, serialNum, BaseAuthenticationHandler.this.state, preferenceStore, callback)) {
                            if (!ActivationController.checkActivated(verbose, logger, BaseAuthenticationHandler.this.state, storageHelper, callback)) {
                                return;
                            }
                            // Null stored phone keys end the report with FAILED_TO_READ_DATA; a
                            // key object lacking serialNo throws and is handled by the catch
                            // below.
                            JSONObject readPhoneKeys = PhoneAuthUtils.readPhoneKeys(verbose, username, serialNum, storageHelper, preferenceStore, logger);
                            if (readPhoneKeys != null) {
                                String serialNo = readPhoneKeys.getString("serialNo");
                                // The server receives a SHA-1 hash of the serial number passed in,
                                // while the serialNo from the stored keys is sent unchanged.
                                String hashedId = IBKeyStoreUtils.hashForAlgorithm("SHA-1", serialNum);
                                String phoneInfoResponse = BaseAuthenticationHandler.this.requester.recordPhoneInfo(verbose, IbKeyClient.verbose, serialNo, BaseAuthenticationHandler.this.state.clientId, BaseAuthenticationHandler.this.state.appId, BaseAuthenticationHandler.this.state.appVersion, BaseAuthenticationHandler.this.state.userAgent, hashedId, BaseAuthenticationHandler.this.state.platform, BaseAuthenticationHandler.this.state.mgmtUrl, logger);
                                if (verbose) {
                                    logger.log("IBKey Reporting", 2, "recordPhoneInfo2Response: " + phoneInfoResponse);
                                }
                                // Any error in the phone-info reply stops the report, and the
                                // callback gets the parsed code.
                                if (BaseAuthenticationHandler.this.state.hasErrorInResponse(phoneInfoResponse)) {
                                    ErrorCode errorCode = IbKeyClient.parseErrorCode(BaseAuthenticationHandler.this.state.getErrorMessage(phoneInfoResponse));
                                    logger.log("IBKey Reporting", 4, "(reporting) recordPhoneInfo2Response: " + phoneInfoResponse);
                                    callback.onError(errorCode);
                                    return;
                                }
                                // In test mode a second-factor record with the value "T" is sent
                                // first. Both branches end in the same debit-card check.
                                if (BaseAuthenticationHandler.this.state.testMode) {
                                    String securityFeatureResponse = BaseAuthenticationHandler.this.requester.recordSecondFactor(verbose, IbKeyClient.verbose, hashedId, serialNo, "T", BaseAuthenticationHandler.this.state.mgmtUrl, logger);
                                    if (verbose) {
                                        logger.log("IBKey Reporting", 2, "recordSecurityFeatureResponse: " + securityFeatureResponse);
                                    }
                                    if (BaseAuthenticationHandler.this.state.hasErrorInResponse(securityFeatureResponse)) {
                                        ErrorCode errorCode = IbKeyClient.parseErrorCode(BaseAuthenticationHandler.this.state.getErrorMessage(securityFeatureResponse));
                                        logger.log("IBKey Reporting", 4, "(reporting) recordSecurityFeatureResponse: " + securityFeatureResponse);
                                        callback.onError(errorCode);
                                        return;
                                    }
                                    JSONObject securityFeatureJson = new JSONObject(securityFeatureResponse);
                                    // A RESULT of true is only logged and does not stop the
                                    // report.
                                    if (securityFeatureJson.has("RESULT") && Boolean.parseBoolean(securityFeatureJson.getString("RESULT"))) {
                                        logger.log("IBKey Reporting", 4, "sendSecurityFeature(): Server reported that the app is jailbroken. This is not a breaking error.");
                                    }
                                    // The debit-card check's username parameter receives the
                                    // hashed id, and its serialNum parameter receives the stored
                                    // serialNo.
                                    BaseAuthenticationHandler.this.checkDebitCardForReporting2(verbose, hashedId, serialNo, logger, preferenceStore, callback);
                                } else {
                                    BaseAuthenticationHandler.this.checkDebitCardForReporting2(verbose, hashedId, serialNo, logger, preferenceStore, callback);
                                }
                            } else {
                                callback.onError(ErrorCode.FAILED_TO_READ_DATA);
                            }
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        // Exceptions inside the callback, including JSONException from
                        // checkDebitCardForReporting2, map to ERROR. Unlike the outer catch, this
                        // path does not clear the session.
                        logger.log("IBKey Reporting", 4, "reportToServer() inner hit an exception in execution");
                        logger.logException("IBKey Reporting", "Exception: ", e);
                        callback.onError(ErrorCode.ERROR);
                    }
                }

                @Override
                public void onError(ErrorCode errorCode) {
                    // Errors from push registration are forwarded to the caller unchanged.
                    callback.onError(errorCode);
                }
            });
        } catch (Exception e) {
            // This catch covers only the synchronous part before and during the call to
            // savePushNotificationDetails2, and it also clears the session.
            this.state.config.log("IBKey Reporting", 4, "reportToServer() hit an exception in execution");
            this.state.config.logException("IBKey Reporting", "Exception: ", e);
            callback.onError(ErrorCode.ERROR);
            this.state.clearSession();
        }
    }

    /**
     * Fetches the debit-card reply, rejects errors or an explicit false RESULT, and parses the two
     * optional lists. It persists them as preference strings and then calls onLists. A missing
     * HAS_ASSOC_DC makes getBoolean throw JSONException, which goes to the caller's catch.
     */
    void checkDebitCardForReporting2(boolean verbose, String username, String serialNum,
                                     IBKeyLogger logger, PreferenceStore preferenceStore, ListCallback callback) throws JSONException {
        JSONArray debitCards;
        ArrayList<Account> accounts;
        JSONArray merchants;
        ArrayList<DebitCardMerchant> merchantList;
        if (verbose) {
            logger.log("IBKey Reporting", 1, "checkDebitCardForReporting() called");
        }
        String debitCardResponse = this.requester.checkDc3(verbose, IbKeyClient.verbose, username, serialNum, this.state.mgmtUrl, logger);
        if (verbose) {
            logger.log("IBKey Reporting", 2, "(reporting) checkDebitCardResponse: " + debitCardResponse);
        }
        if (this.state.hasErrorInResponse(debitCardResponse)) {
            ErrorCode errorCode = IbKeyClient.parseErrorCode(this.state.getErrorMessage(debitCardResponse));
            logger.log("IBKey Reporting", 4, "(reporting) checkDebitCardResponse: " + debitCardResponse);
            callback.onError(errorCode);
            return;
        }
        JSONObject response = new JSONObject(debitCardResponse);
        // A missing RESULT is accepted; only an explicit false gives SERVER_ERROR.
        if (response.has("RESULT") && !response.getBoolean("RESULT")) {
            logger.log("IBKey Reporting", 4, "Report attempt produced result false: " + debitCardResponse);
            callback.onError(ErrorCode.SERVER_ERROR);
            return;
        }
        // DC_PRN holds JSON array text whose entries are [string, boolean] pairs. For example,
        // [["A1",true]] gives one Account("A1", true).
        if (response.has("DC_PRN")) {
            debitCards = new JSONArray(response.getString("DC_PRN"));
            accounts = new ArrayList<>();
            if (debitCards.length() > 0) {
                for (int i = 0; i < debitCards.length(); i++) {
                    JSONArray card = debitCards.getJSONArray(i);
                    accounts.add(new Account(card.getString(0), card.getBoolean(1)));
                }
            } else {
                logger.log("IBKey Reporting", 2, "No debit cards reported by server");
            }
        } else {
            // When the key is absent, the callback gets null, while a present but empty array
            // gives an empty list. The empty JSONArray exists only for the log line.
            debitCards = new JSONArray();
            accounts = null;
        }
        // Each merchant entry is an object that needs NAME, TIMEOUT and TRANSLATE_NAME, otherwise
        // the getters throw.
        if (response.has("DC_MERCHANTS")) {
            merchants = new JSONArray(response.getString("DC_MERCHANTS"));
            merchantList = new ArrayList<>();
            if (merchants.length() > 0) {
                for (int i2 = 0; i2 < merchants.length(); i2++) {
                    JSONObject merchant = merchants.getJSONObject(i2);
                    merchantList.add(new DebitCardMerchant(merchant.getString("NAME"), merchant.getInt("TIMEOUT"), merchant.getBoolean("TRANSLATE_NAME")));
                }
            } else {
                logger.log("IBKey Reporting", 2, "No debit card merchants reported by server.");
            }
        } else {
            merchants = new JSONArray();
            merchantList = null;
        }
        // HAS_ASSOC_DC is read before any list is stored, so a missing flag throws with the stored
        // lists unchanged.
        preferenceStore.put("HAS_ASSOCIATED_DEBIT_CARD", String.valueOf(response.getBoolean("HAS_ASSOC_DC")));
        // Stored lists are overwritten only when the reply has the key; an absent key leaves the
        // previous stored value in place.
        if (response.has("DC_PRN")) {
            preferenceStore.put("DEBIT_CARDS", debitCards.toString());
        }
        if (response.has("DC_MERCHANTS")) {
            preferenceStore.put("DC_MERCHANTS", merchants.toString());
        }
        // Stored in whole seconds; for example, 5500 ms becomes "5".
        preferenceStore.put("LAST_REPORTED_AT", String.valueOf(System.currentTimeMillis() / 1000));
        logger.log("IBKey Reporting", 2, "Report to server successful: " + String.valueOf(response.getBoolean("HAS_ASSOC_DC")) + " | " + debitCards.toString() + " | " + merchants.toString());
        // Reached only after every preference write has succeeded.
        callback.onLists(response.getBoolean("HAS_ASSOC_DC"), accounts, merchantList);
    }

    /**
     * Registers the push endpoint for the stored keys and reports through the StatusCallback.
     * Failures here also clear the session. When the device id check returns false, nothing is
     * called back from this method.
     */
    private void savePushNotificationDetails2(boolean verbose, String username, String serialNum, IBKeyLogger logger, PreferenceStore preferenceStore, StorageHelper storageHelper, StatusCallback callback) {
        if (verbose) {
            logger.log("IBKey Reporting", 1, "savePushNotificationDetails() called");
        }
        try {
            if (verbose) {
                logger.log("IBKey Reporting", 1, "savePushNotificationDetails() called");
            }
            if (ActivationController.checkUuidChanged(verbose, logger, serialNum, this.state, preferenceStore, callback)) {
                JSONObject readPhoneKeys = PhoneAuthUtils.readPhoneKeys(verbose, username, serialNum, storageHelper, preferenceStore, logger);
                if (readPhoneKeys != null) {
                    String serialNo = readPhoneKeys.getString("serialNo");
                    String hashedId = IBKeyStoreUtils.hashForAlgorithm("SHA-1", serialNum);
                    // The endpoint is the fixed scheme followed by the sender id and push token
                    // from config, joined by "@".
                    String endpointUrl = "gcm://" + logger.getPushSenderId() + "@" + logger.getPushToken();
                    // This timestamp is in milliseconds, unlike the seconds stored in
                    // PUSH_LAST_SAVED_AT.
                    String timestamp = String.valueOf(new Date().getTime());
                    if (verbose) {
                        logger.log("IBKey Reporting", 2, "endpoint URL: " + endpointUrl);
                    }
                    String pushDetailsResponse = this.requester.managePushEndpoint(verbose, IbKeyClient.verbose, serialNo, hashedId, "gcm", endpointUrl, timestamp, this.state.mgmtUrl, logger);
                    if (verbose) {
                        logger.log("IBKey Reporting", 2, "(reporting) recordPushDetailsResponse: " + pushDetailsResponse);
                    }
                    // A failed registration clears the session after notifying the caller, so a
                    // later report must open a new session.
                    if (this.state.hasErrorInResponse(pushDetailsResponse)) {
                        ErrorCode errorCode = IbKeyClient.parseErrorCode(this.state.getErrorMessage(pushDetailsResponse));
                        logger.log("IBKey Reporting", 4, "(reporting) recordPushDetailsResponse: " + pushDetailsResponse);
                        callback.onError(errorCode);
                        this.state.clearSession();
                        return;
                    }
                    preferenceStore.put("PUSH_LAST_SAVED_AT", String.valueOf(System.currentTimeMillis() / 1000));
                    logger.log("IBKey Reporting", 2, "Push notification details saved: " + pushDetailsResponse);
                    // onComplete receives false when RESULT is missing or not "true".
                    callback.onComplete(Boolean.parseBoolean(IbKeyHttpClient.getJsonValue(pushDetailsResponse, "RESULT", logger)));
                    return;
                }
                // Reached only when the stored phone keys are null.
                callback.onError(ErrorCode.FAILED_TO_READ_DATA);
                this.state.clearSession();
            }
        } catch (Exception e2) {
            logger.log("IBKey Reporting", 4, "savePushNotificationDetails() hit an exception in execution");
            logger.logException("IBKey Reporting", "Exception: ", e2);
            callback.onError(ErrorCode.ERROR);
            this.state.clearSession();
        }
    }
}
