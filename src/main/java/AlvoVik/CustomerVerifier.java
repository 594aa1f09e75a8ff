/*
 * Runs a customer verification against the server and reports the outcome through a
 * StatusCallback. First it checks the device UUID and activation state and reads the stored phone
 * keys. It then computes an HMAC-SHA256 response over the signature, macId, socketUrl and counter
 * with the stored OCRA key, and saves the keys back. After that it initialises a server session,
 * falling back to a backup URL in production, and sends the validate request. All steps share the
 * client's logger, storage, preferences, responseParams map, environment and mgmtUrl, and most
 * failure paths report an error code and then call client.clearSession.
 */
package AlvoVik;

import org.json.JSONObject;

class CustomerVerifier {

    /**
     * Shared client; its logger, storage helper, preferences, responseParams, environment and
     * mgmtUrl are read or written at every stage of the flow.
     */
    private IbKeyClient client;
    /**
     * HTTP helper created with each verifier; it is used for the session init, the backup init and
     * the validate request.
     */
    private IbKeyHttpClient requester;

    CustomerVerifier(final IbKeyClient client) {
        this.client = client;
        this.requester = new IbKeyHttpClient();
    }

    /**
     * Customer verification performs a challenge/response with the server.
     */
    void runCustomerVerify(final boolean isTesting, final boolean isDetailedLogging, final String token,
                           final String pin, final String signature, final String macId,
                           final String socketUrl, final StatusCallback callback) {
        // The logger, key store and preferences are taken from the client once, so the checks and
        // the key read and write below all work on the same instances.
        final IBKeyLogger config = client.config;
        final StorageHelper keyStoreManager = client.storageHelper;
        final PreferenceStore preferences = client.preferences;
        // This outer try turns any exception from the checks, hashing or key handling into
        // ErrorCode.ERROR plus clearSession, so a thrown failure still reaches the callback.
        try {
            if (isTesting) {
                config.log("IBKey Customer Verify", 1, "custVerify() called");
            }
            // Each guard stops the flow by returning false; on that path this method adds no
            // callback and no clearSession of its own.
            if (!ActivationController.checkUuidChanged(isTesting, config, pin, client, preferences, callback)) return;
            if (!ActivationController.checkActivated(isTesting, config, client, keyStoreManager, callback)) return;
            // The SHA-1 digest of the pin, not of the token, is what is later passed to
            // validateCustomer as sha1Token.
            final String hashedToken = IBKeyStoreUtils.hashForAlgorithm("SHA-1", pin);

            // A null result means the keys could not be read and is handled by the else branch as
            // FAILED_TO_READ_DATA.
            final JSONObject phone = PhoneAuthUtils.readPhoneKeys(isTesting, token, pin, keyStoreManager, preferences,
                    config);
            final String serialNo;
            final String formattedOcraResponse;
            if (phone != null) {
                // The three stored values are copied into client.responseParams so the getters
                // below read from that map, and savePhoneKeys later persists the same map.
                client.responseParams.put("ocraKey", phone.get("ocraKey"));
                client.responseParams.put("serialNo", phone.get("serialNo"));
                serialNo = client.responseParams.getString("serialNo");
                client.responseParams.put("counter", phone.get("counter"));
                final String ocraKey = client.responseParams.getString("ocraKey");

                // The MAC message is the hash of "signature:macId:socketUrl:counter"; for example
                // signature s, macId m, url u and counter 7 hash the text s:m:u:7. The counter
                // must be present in the stored keys, or getString throws into the outer catch.
                final String msgWithPin = HashUtils.hashString(signature + ":" + macId + ":" + socketUrl
                        + ":" + client.responseParams.getString("counter"));
                final byte[] ocraKeyBytes = CryptoUtils.hexToBytes(ocraKey);
                // The hex OCRA key is decoded and passed through stripLeadingZero before it
                // becomes the HMAC-SHA256 key; the hex of the resulting MAC is the response sent
                // to the server.
                final byte[] ocraKeyBytesSigned = CryptoUtils.stripLeadingZero(ocraKeyBytes);
                final byte[] hmacSha256 = HashUtils.hmacSha256(ocraKeyBytesSigned, msgWithPin.getBytes());
                formattedOcraResponse = CryptoUtils.toHex(hmacSha256);

                // The keys are written back before any network call; if the save fails, the flow
                // stops with FAILED_TO_SAVE_DATA.
                if (PhoneAuthUtils.savePhoneKeys(isTesting, token, pin, client.responseParams,
                        keyStoreManager, preferences, config)) {
                    if (isTesting) {
                        config.log("IBKey Customer Verify", 1, "PhoneAuthUtils.phoneAuthSaveKeys(testing,) " +
                                "finished successfully, proceeding to init with server.");
                    }
                } else { // Failed to Save Phone Auth Parms
                    callback.onError(ErrorCode.FAILED_TO_SAVE_DATA);
                    client.clearSession();
                    return;
                }
            } else { // Failed to Read Phone Auth Parms
                callback.onError(ErrorCode.FAILED_TO_READ_DATA);
                client.clearSession();
                return;
            }
            // This inner try covers the network phase; it reports the same ErrorCode.ERROR as the
            // outer catch but logs a different message, so the log shows which phase failed.
            try {
                final String httpInitResponse;

                // When checkNetwork returns false nothing more happens here: no callback and no
                // clearSession from this method.
                if (ActivationController.checkNetwork(config, callback)) { // Proceed with Customer Verification
                    httpInitResponse = requester.initByEnvironment(isTesting, "CUST_VERIFY", client.environment, config);
                    if (isTesting) {
                        config.log("IBKey Customer Verify", 2, "(custVerify) httpInitResponse: " +
                                httpInitResponse);
                    }
                    final String nextHttpInitResponse;
                    // The backup is tried only in PROD, and only when the first init returned
                    // null, an empty string or an error. In other environments the first response
                    // is used as it is.
                    if (((httpInitResponse == null || httpInitResponse.isEmpty() ||
                            client.hasErrorInResponse(httpInitResponse)) && client.environment == Environment.PROD)) {
                        config.log("IBKey Customer Verify", 2, "Received an error, but attempting to use " +
                                "backup URL since this is production.");
                        // Check StoredPreferences for backup URL first
                        final String prodBackupUrl = config.getStoredValue("PROD_BACKUP_URL");
                        // A non-empty stored PROD_BACKUP_URL takes precedence over the built-in
                        // URL; in both cases the backup response replaces the first one unchecked,
                        // and the checks below judge it.
                        if (prodBackupUrl != null && !prodBackupUrl.isEmpty()) {
                            nextHttpInitResponse = requester.initSession(isTesting, "CUST_VERIFY",
                                    prodBackupUrl, config);
                            config.log("IBKey Customer Verify", 2, "Reverted to backup URL in " +
                                    "StoredPreferences. Note: Server may still have an error.");
                        } else {
                            // If there is no backup in StorePrefs, use hardcoded URL
                            nextHttpInitResponse = requester.initSession(isTesting, "CUST_VERIFY",
                                    "https://backup.example/sso/AuthenticatorMgr", config);
                            config.log("IBKey Customer Verify", 2, "Reverted to hardcoded backup URL. " +
                                    "Note: Server may still have an error.");
                        }
                    } else {
                        nextHttpInitResponse = httpInitResponse;
                    }
                    // The chosen response must pass two checks in order: no error, then
                    // VALID_VERSION. A missing or non-"true" VALID_VERSION counts as invalid,
                    // because Boolean.parseBoolean returns false for anything but "true" in any
                    // letter case.
                    if (client.hasErrorInResponse(nextHttpInitResponse)) {
                        final ErrorCode errorCode =
                                IbKeyClient.parseErrorCode(client.getErrorMessage(nextHttpInitResponse));
                        config.log("IBKey Customer Verify", 4, "(cust verify) httpInitResponse: " + nextHttpInitResponse);
                        callback.onError(errorCode);
                        client.clearSession();
                        return;
                    } else if (!Boolean.parseBoolean(IbKeyHttpClient.getJsonValue(nextHttpInitResponse, "VALID_VERSION", config))) {
                        config.log("IBKey Customer Verify", 4, "initialize(): "
                                + "Server reported an invalid version.");
                        callback.onError(ErrorCode.SERVER_INVALID_VERSION);
                        client.clearSession();
                        return;
                    } else {
                        // Server values are parsed here, before verifyCustomerIdentity2 reads
                        // client.mgmtUrl for its request.
                        client.parseServerConfig(nextHttpInitResponse); // Parse values from the server

                        // Proceed with customer verification
                        verifyCustomerIdentity2(isTesting, isDetailedLogging, hashedToken, serialNo, signature, macId
                                , socketUrl, formattedOcraResponse, config, callback);
                    }
                }
            } catch (final Exception e) {
                config.log("IBKey Customer Verify", 4, "custVerify()'s inner method hit an exception in execution");
                config.logException("IBKey Customer Verify", "Exception: ", e);
                callback.onError(ErrorCode.ERROR);
                client.clearSession();
            }
        } catch (final Exception e) {
            config.log("IBKey Customer Verify", 4, "custVerify() hit an exception in execution");
            config.logException("IBKey Customer Verify", "Exception: ", e);
            callback.onError(ErrorCode.ERROR);
            client.clearSession();
        }
    }

    /**
     * Sends the validate request with the pin hash, serial number, the three request strings and
     * the HMAC response, then reports back; both outcomes end with clearSession. Errors here go
     * through mapErrorCode rather than IbKeyClient.parseErrorCode as in the init step.
     */
    private void verifyCustomerIdentity2(final boolean isTesting, final boolean isDetailedLogging,
                                         final String sha1Token, final String serialNo,
                                         final String signature, final String macId, final String socketUrl,
                                         final String formattedOcraResponse, final IBKeyLogger config,
                                         final StatusCallback callback) {
        if (isTesting) {
            config.log("IBKey Customer Verify", 1, "verifyCustomerIdentity() called");
        }
        final String response = requester.validateCustomer(isTesting, isDetailedLogging, sha1Token,
                serialNo, signature, macId, socketUrl, formattedOcraResponse, client.mgmtUrl, config);
        if (isTesting) {
            config.log("IBKey Customer Verify", 2, "httpVerifyCustomerResponse: " + response);
        }

        // On Error
        if (client.hasErrorInResponse(response)) {
            final ErrorCode errorCode = mapErrorCode(client.getErrorMessage(response));
            config.log("IBKey Customer Verify", 4, "httpVerifyCustomerResponse: " + response);
            callback.onError(errorCode);
            client.clearSession();
        } // On Verification Success
        else {
            config.log("IBKey Customer Verify", 2, "Customer Verification Succeeded: " + response);
            // RESULT is parsed as a boolean, so a missing or non-"true" RESULT reaches onComplete
            // as false and not as an error.
            callback.onComplete(Boolean.parseBoolean(
                    IbKeyHttpClient.getJsonValue(response, "RESULT", config)));
            client.clearSession();
        }
    }

    /**
     * Maps the verification error strings "100", "101", "103" and "WEB_SERVER_ERROR" to their
     * codes; any other string, for example "102", yields SERVER_ERROR.
     */
    private static ErrorCode mapErrorCode(final String errorCodeString) {
        ErrorCode errorCode = null;
        switch (errorCodeString) {
            case "101":
                errorCode = ErrorCode.CV_101_INVALID_IB_KEY;
                break;
            case "103":
                errorCode = ErrorCode.CV_103_HMAC_FAILED;
                break;
            case "100":
                errorCode = ErrorCode.CV_100_SERVER_EXCEPTION;
                break;
            case "WEB_SERVER_ERROR":
                errorCode = ErrorCode.SE_WEB_SERVER_ERROR;
                break;
            default:
                errorCode = ErrorCode.SERVER_ERROR;
                break;
        }
        return errorCode;
    }
}
