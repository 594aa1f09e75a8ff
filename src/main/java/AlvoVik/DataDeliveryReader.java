/*
 * Reads server-held data for the device in two stages that report only through their callbacks.
 * initDataRead checks activation and network, initialises a server session with a production
 * backup URL, and then fetches a challenge and message type. completeDataRead2 sends the
 * completion request and turns the reply into a DataDeliveryResult holding two name codes and two
 * values. completeDataRead2 does no session init of its own and uses client.mgmtUrl as it stands.
 * Both stages share the client's logger, environment, mgmtUrl and waiting flag.
 */
package AlvoVik;

import org.json.JSONException;
import org.json.JSONObject;

final class DataDeliveryReader {

    /**
     * Shared client providing the logger, environment, mgmtUrl, the waiting flag and the error
     * helpers used by both stages.
     */
    private IbKeyClient client;
    /**
     * HTTP helper created with each reader; it is used for the init, the data read and the
     * completion requests.
     */
    private IbKeyHttpClient requester;

    DataDeliveryReader(final IbKeyClient client) {
        this.client = client;
        this.requester = new IbKeyHttpClient();
    }

    /**
     * Fetches the challenge and message type from the server and passes them to the callback.
     */
    void initDataRead(final boolean isTesting, final String requestToken, final StringPairCallback callback) {
        final IBKeyLogger config = client.config;
        if (isTesting) {
            config.log("IBKey Data Delivery", 1, "initDataRead() called");
        }

        // Must be activated in order to call this
        if (!IbKeyClient.readAppActivatedPref(isTesting, config)) {
            config.log("IBKey Data Delivery", 4, "Error: an activated app is required.");
            callback.onError(ErrorCode.APP_NOT_ACTIVATED);
            client.clearSession();
            return;
        }
        try {
            // With no network the request ends with NO_NETWORK_CONNECTIVITY and, unlike the other
            // error paths here, clearSession is not called.
            if (config.isNetworkAvailable()) {
                processDDParameters2(isTesting, requestToken, config, callback);
            } else { // No network available
                config.log("IBKey Data Delivery", 4, "No network connectivity.");
                callback.onError(ErrorCode.NO_NETWORK_CONNECTIVITY);
            }
        } catch (final Exception e) {
            config.log("IBKey Data Delivery", 4, "initDataRead() hit an exception in execution");
            config.logException("IBKey Data Delivery", "Exception: ", e);
            callback.onError(ErrorCode.ERROR);
            client.clearSession();
        }
    }

    /**
     * Initializes communication with the server, then fetches the session data
     * needed to perform a challenge/response.
     */
    private void processDDParameters2(final boolean isTesting, final String requestToken, final IBKeyLogger config,
                                      final StringPairCallback callback) throws JSONException {
        if (isTesting) {
            config.log("IBKey Data Delivery", 1, "processDDParameters() called");
        }
        // While client.waiting is set, a later call returns silently and no callback fires. This
        // class only ever sets the flag to true.
        if (client.waiting) return;
        client.waiting = true; // Prevents repeated execution
        // A null environment is rejected before any init request, because initByEnvironment needs
        // it.
        if (client.environment == null) { // No Server Environment
            config.log("IBKey Data Delivery", 4, "(dataDeliver) initialize(): " +
                    "No Server Environment.");
            callback.onError(ErrorCode.NO_SERVER_ENVIRONMENT);
            client.clearSession();
            return;
        }

        final String httpInitResponse = requester.initByEnvironment(isTesting, "DATA_DELIVERY",
                client.environment, config);

        if (isTesting) {
            config.log("IBKey Data Delivery", 2, "(dataDelivery) httpInitResponse: " +
                    httpInitResponse);
        }
        final String nextHttpInitResponse;
        // If error is found and the server is Production
        if ((httpInitResponse == null || httpInitResponse.isEmpty() || client.hasErrorInResponse(httpInitResponse)) &&
                (client.environment == Environment.PROD)) {
            config.log("IBKey Data Delivery", 2, "Received an error, but attempting to use " +
                    "backup URL since this is production.");
            // Check Shared Preferences for backup URL first
            final String prodBackupUrl = config.getStoredValue("PROD_BACKUP_URL");
            // A non-empty stored PROD_BACKUP_URL takes precedence over the hardcoded one;
            // whichever backup response comes back replaces the first response.
            if (prodBackupUrl != null && !prodBackupUrl.isEmpty()) {
                nextHttpInitResponse = requester.initSession(isTesting, "DATA_DELIVERY",
                        prodBackupUrl, config);
                config.log("IBKey Data Delivery", 2, "Reverted to backup URL in " +
                        "StoredPreferences. Note: Server may still have an error.");
            } else {
                // If there is no backup in StorePrefs, use hardcoded URL
                nextHttpInitResponse = requester.initSession(isTesting, "DATA_DELIVERY",
                        "https://backup.example/sso/AuthenticatorMgr", config);
                config.log("IBKey Data Delivery", 2, "Reverted to hardcoded backup URL. " +
                        "Note: Server may still have an error.");
            }
        } else {
            nextHttpInitResponse = httpInitResponse;
        }
        // The response is checked first for an error, then for VALID_VERSION. parseBoolean treats
        // a missing or non-"true" value as an invalid version.
        if (client.hasErrorInResponse(nextHttpInitResponse)) {
            final ErrorCode errorCode =
                    IbKeyClient.parseErrorCode(client.getErrorMessage(nextHttpInitResponse));
            config.log("IBKey Data Delivery", 4,
                    "(data delivery) httpInitResponse: " + nextHttpInitResponse);
            callback.onError(errorCode);
            client.clearSession();
        } else if (!Boolean.parseBoolean(IbKeyHttpClient.getJsonValue(nextHttpInitResponse, "VALID_VERSION", config))) {
            config.log("IBKey Data Delivery", 4, "(dataDelivery) init error: " +
                    "Server reported an invalid version.");
            callback.onError(ErrorCode.SERVER_INVALID_VERSION);
            client.clearSession();
        } else {
            // The server config is parsed before getSessionData2 reads client.mgmtUrl for the data
            // read request.
            client.parseServerConfig(nextHttpInitResponse); // Parse values from the server

            getSessionData2(isTesting, requestToken, config, callback);
        }
    }

    /**
     * Sends an init data read request to the server. On success,
     * a challenge and message type are returned.
     */
    private void getSessionData2(final boolean isTesting, final String requestToken, final IBKeyLogger config,
                                 final StringPairCallback challengeCallback) throws JSONException {
        if (isTesting) {
            config.log("IBKey Data Delivery", 1, "getSessionData() called");
        }
        final String initDataReadResponse = requester.initDataRead(isTesting, requestToken, client.mgmtUrl, config);

        if (isTesting) {
            config.log("IBKey Data Delivery", 2, "(dataDelivery) initDataReadResponse: " +
                    initDataReadResponse);
        }

        // Error trying to initialize
        if (client.hasErrorInResponse(initDataReadResponse)) {
            // NO_MSG_FOUND maps to NO_DATA_DELIVERY_MSG_FOUND without being logged as an error;
            // any other message goes through parseErrorCode and is logged.
            if (client.getErrorMessage(initDataReadResponse).equals("NO_MSG_FOUND")) {
                challengeCallback.onError(ErrorCode.NO_DATA_DELIVERY_MSG_FOUND);
                client.clearSession();
            } else { // Error otherwise
                final ErrorCode errorCode =
                        IbKeyClient.parseErrorCode(client.getErrorMessage(initDataReadResponse));
                config.log("IBKey Data Delivery", 4,
                        "(data delivery) initDataReadResponse: " + initDataReadResponse);
                challengeCallback.onError(errorCode);
                client.clearSession();
            }
        } else { // Process result
            // On success the reply must be JSON with string fields challenge and msg_type;
            // otherwise a JSONException propagates to initDataRead's catch.
            final JSONObject resultJson = new JSONObject(initDataReadResponse);
            final String div = resultJson.getString("challenge");
            // Every space character is removed from the challenge, for example "12 34 56" becomes
            // "123456"; tabs and other whitespace are left in place.
            final String result = div.replaceAll(" ", "");
            config.log("IBKey Data Delivery", 2, "Data Delivery parameter fetch succeeded: " +
                    resultJson);

            // Return a Pair of strings to the callback
            challengeCallback.onStringPair(result, resultJson.getString("msg_type"));
            client.clearSession();
        }
    }

    /**
     * Performs a challenge/response with the server.
     * On success, the device record is returned (name_cd_1, name_cd_2 and their values).
     */
    void completeDataRead2(final boolean isTesting, final String requestToken,
                           final DeviceRecordCallback deviceRecordCallback) {
        final IBKeyLogger config = client.config;
        try {
            if (isTesting) {
                config.log("IBKey Data Delivery", 1, "completeDataRead() called");
            }

            // No session init or waiting check happens on this path, so the request uses
            // client.mgmtUrl as left by an earlier init.
            final String httpCompleteDataResponse = requester.completeDataRead(isTesting, requestToken, client.mgmtUrl, config);

            // Attempt to parse the response
            final JSONObject deviceRecord = new JSONObject(httpCompleteDataResponse);
            if (isTesting) {
                // The record is copied through toString, so masking value_2 for the test log
                // leaves deviceRecord unchanged.
                final JSONObject showValue2Record = new JSONObject(deviceRecord.toString());
                if (showValue2Record.has("value_2")) {
                    showValue2Record.put("value_2", config.maskValue(showValue2Record.getString("value_2")));
                }
                config.log("IBKey Data Delivery", 2, "(dataDelivery) completeDataReadResponse: " +
                        showValue2Record);
            }

            // Success
            if (!client.hasErrorInResponse(httpCompleteDataResponse)) {
                // auth_res must be present and boolean. false means the server rejected the
                // challenge/response and gives INVALID_CHALLENGE_RESPONSE.
                final boolean challengeResponse = deviceRecord.getBoolean("auth_res");
                if (challengeResponse) { // Challenge/response successful
                    final String messageType = deviceRecord.getString("msg_type");
                    final String nameCd1 = deviceRecord.getString("name_cd_1");
                    final String value1 = deviceRecord.getString("value_1");
                    final String nameCd2 = deviceRecord.getString("name_cd_2");
                    final String value2 = deviceRecord.getString("value_2");
                    // The constructor takes the fields in the order messageType, nameCd1, nameCd2,
                    // value1, value2, which differs from the order in which they are read.
                    final DataDeliveryResult result = new DataDeliveryResult(messageType, nameCd1, nameCd2, value1, value2);
                    config.log("IBKey Data Delivery", 2, "Data delivery succeeded for " +
                            "msg_type: " + messageType);
                    deviceRecordCallback.onDeviceRecord(result);
                    client.clearSession();
                } else { // Challenge/response was not successful
                    deviceRecordCallback.onError(ErrorCode.INVALID_CHALLENGE_RESPONSE);
                    client.clearSession();
                }
            } else { // Error case
                // As in getSessionData2, NO_MSG_FOUND gets its own error code and no log line.
                if (client.getErrorMessage(httpCompleteDataResponse).equals("NO_MSG_FOUND")) {
                    deviceRecordCallback.onError(ErrorCode.NO_DATA_DELIVERY_MSG_FOUND);
                    client.clearSession();
                } else { // Error other than no available messages
                    final ErrorCode errorCode = IbKeyClient.parseErrorCode(
                            client.getErrorMessage(httpCompleteDataResponse));
                    // On other errors the masked record is logged whether or not isTesting is set,
                    // again on a copy so deviceRecord keeps its values.
                    final JSONObject showValue2Record = new JSONObject(deviceRecord.toString());
                    if (showValue2Record.has("value_2")) {
                        showValue2Record.put("value_2", config.maskValue(showValue2Record.getString("value_2")));
                    }
                    config.log("IBKey Data Delivery", 2, "(dataDelivery) completeDataReadResponse: " +
                            showValue2Record);
                    deviceRecordCallback.onError(errorCode);
                    client.clearSession();
                }
            }
        } catch (final Exception e) {
            config.log("IBKey Data Delivery", 4, "completeDataRead() hit an exception in execution");
            config.logException("IBKey Data Delivery", "Exception: ", e);
            deviceRecordCallback.onError(ErrorCode.ERROR);
            client.clearSession();
        }
    }

    /**
     * Cloning is refused by always throwing CloneNotSupportedException.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
