package AlvoVik;

import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ao.TextChecks;

/**
 * Entry point for IBKey flows. Instance fields carry the state of the current flow between calls,
 * and clearSession resets that state.
 */
public final class IbKeyClient {

    /**
     * Static, so every constructor call overwrites it for all instances.
     */
    private static String serverUrl;
    /**
     * Static, so changing it affects every instance and every later call.
     */
    public static boolean verbose = false;
    public Boolean appleStoreRelease;
    public Boolean amazonStoreRelease;
    public Boolean twsGoogleStoreRelease;
    public Boolean tws360StoreRelease;
    public Boolean twsBaiduStoreRelease;
    public Boolean twsAppleStoreRelease;
    public Boolean twsAmazonStoreRelease;
    public String initMessage;
    public Boolean hasInitMessage;
    private String backupUrl;
    private String activeBaseUrl;
    Environment environment;
    PreferenceStore preferences;
    StorageHelper storageHelper;
    IBKeyLogger config;
    String uUid;
    String clientId;
    String appId;
    String appVersion;
    String userAgent;
    int platform;
    private ActivationController activationHelper;
    private CustomerVerifier loginHelper;
    private DataDeliveryReader callbackHelper;
    private DebitCardManager pinHelper;
    private PinResetHandler pinResetHelper;
    private RecoveryHandler recoveryHelper;
    private BaseAuthenticationHandler reportHelper;
    private SeamlessAuthHandler uuidHelper;
    String mgmtUrl;
    String authUrl;
    String recoveryAuthUrl;
    Session session;
    String token;
    int attemptCount;
    String userInput;
    boolean activating;
    public Boolean googleStoreRelease;
    public Boolean store360Release;
    public Boolean baiduStoreRelease;
    JSONObject requestParams = new JSONObject();
    JSONObject responseParams = new JSONObject();
    boolean busy = false;
    boolean waiting = false;
    boolean testMode = false;

    public IbKeyClient(Environment env, IBKeyLogger config) {
        this.environment = env;
        this.preferences = new PreferenceStore();
        this.preferences.setStore(config);
        this.storageHelper = new StorageHelper();
        this.storageHelper.setConfig(config);
        this.config = config;
        this.uUid = config.getUuid();
        this.clientId = config.getOsName();
        this.appId = config.getPlatform();
        this.appVersion = config.getAppVersion();
        // The version string is appended with no separator.
        this.userAgent = config.getAppPrefix() + "8.4.7";
        this.testMode = config.isDemoMode();
        this.platform = config.getAuthLevel();
        // A null environment throws NullPointerException here. QA and any other value share the
        // default branch.
        switch (this.environment) {
            case INTERNAL:
                serverUrl = "https://www.service.example/sso/TestOcra";
                break;
            case LOCAL_DEV:
                serverUrl = "http://devnode.example:8088/sso/TestOcra";
                break;
            case QA:
            default:
                serverUrl = "https://wit1.service.example/sso/TestOcra";
        }
        // Helpers are created after every field above is assigned, so any field they read from
        // this during construction is already set.
        this.activationHelper = new ActivationController(this);
        this.loginHelper = new CustomerVerifier(this);
        this.callbackHelper = new DataDeliveryReader(this);
        this.pinHelper = new DebitCardManager(this);
        this.pinResetHelper = new PinResetHandler(this);
        this.recoveryHelper = new RecoveryHandler(this);
        this.reportHelper = new BaseAuthenticationHandler(this);
        this.uuidHelper = new SeamlessAuthHandler(this);
    }

    /**
     * Resolves the active base URL, makes sure a session exists and starts the initialization
     *
     * @param baseUrl - Base URL, resolved and kept as the active base URL
     * @param login
     * @param callback
     */
    public void authenticate(boolean doLogging, String baseUrl, String login, final InitCallback callback) {
        // The resolved URL is stored for later steps, but initialize2 receives the unresolved
        // baseUrl. An existing session with a non-empty id is reused rather than replaced.
        this.activeBaseUrl = config.resolveBaseUrl(baseUrl);
        if (session == null || !ActivationController.isNonEmpty(session.getId())) {
            session = new Session(config);
        }
        this.activationHelper.initialize2(doLogging, verbose, baseUrl, login, environment, config, callback);
    }

    /**
     * Sends the chosen second factor
     *
     * @param factorType 2FA option chosen by user
     * @param callback
     */
    public void authenticateWithRequest(boolean doLogging, SecondFactorType factorType, InitCallback callback) {
        // Depends on activeBaseUrl set by an earlier call such as authenticate. After clearSession
        // it is null.
        this.activationHelper.secondFactorChosen2(doLogging, verbose, config.resolveUrl(this.activeBaseUrl), factorType.getValue(), config, callback);
    }

    /**
     * Requests the second factor for the given login
     *
     * @param login
     * @param factorType 2FA option chosen by user. Values are defined in the SecondFactorType enum
     * @param callback
     */
    public void authenticateWithCallback(boolean doLogging, String login, SecondFactorType factorType, AuthCallback callback) {
        // The false flag requests a normal, non-silent second factor.
        this.activationHelper.secondFactor2(doLogging, verbose, config.resolveUrl(this.activeBaseUrl), login, factorType.getValue(), false, config, callback);
    }

    /**
     * Sends the user's phone data
     *
     * @param cellPhoneNumber - User's phone number
     * @param callback        - Our callback methods to return data to the calling app. We define which response
     *                        gets called in our callback in the calling application
     */
    public void submitForm(boolean doLogging, String countryCode, PhoneType transport, String cellPhoneNumber, StringCallback callback) {
        this.activationHelper.sendCellPhoneData2(doLogging, countryCode, transport, cellPhoneNumber, config, callback);
    }

    /**
     * Sends the code back to the server, then clears the session
     *
     * @param pins     - Security code entered by the user
     * @param callback
     */
    public void verifyCode(boolean doLogging, String pins, String login, StatusCallback callback) {
        // clearSession runs as soon as checkUUID2 returns, not when the callback fires.
        this.activationHelper.checkUUID2(doLogging, login, this.uUid, pins, config, callback);
        this.clearSession();
    }

    /**
     * Requests a silent second factor and, if successful, checks the UUID for the login without a code
     *
     * @param baseUrl
     * @param login
     * @param callback
     */
    public void reauthenticate(boolean doLogging, String baseUrl, final String login, final StatusCallback callback) {
        final boolean logging = doLogging;
        // Silent request with the fixed factor value "4.2". The session is cleared on both success
        // and error.
        this.activationHelper.secondFactor2(doLogging, verbose, config.resolveUrl(this.activeBaseUrl), baseUrl, "4.2", true, config, new AuthCallback() {
            @Override
            public void onSuccess(ArrayList<AuthDevice> availableMethods) {
                // A null code makes the UUID check run without a user-entered code.
                IbKeyClient.this.activationHelper.checkUUID2(logging, login, IbKeyClient.this.uUid, (String) null, IbKeyClient.this.config, callback);
                IbKeyClient.this.clearSession();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                callback.onError(errorCode);
                IbKeyClient.this.clearSession();
            }
        });
    }

    /**
     * Activates the device with the user-entered credential
     *
     * @param credential - User-entered security code from app
     * @param callback   - Our callback methods to return data to the calling app. We define which response
     *                   gets called in our callback in the calling application
     */
    public void activate(boolean doLogging, boolean generateDevId, String credential, String clientApp, String deviceId, ActivateCallback callback) {
        this.activationHelper.generate2(doLogging, generateDevId, credential, clientApp, deviceId, this.uUid, this.config, this.preferences, this.storageHelper, callback);
    }

    /**
     * Sends payload and url to ActivationController.verifyChallenge2()
     *
     * @param payload - Encoded payload
     * @param url     - Url of where payload had been taken from
     * @return Boolean result of verifyChallenge2()
     */
    public boolean checkDevice(boolean doLogging, String payload, String url) {
        // Returns synchronously and does not clear the session.
        return this.activationHelper.verifyChallenge2(doLogging, payload, url, this.uUid, this.config);

    }

    /**
     * Resolves the active base URL, makes sure a session exists and starts the login
     *
     * @param baseUrl  - Base URL, resolved and kept as the active base URL
     * @param login
     * @param callback
     */
    public void loginWithCache(boolean doLogging, String baseUrl, String login, final InitCallback callback) {
        this.activeBaseUrl = config.resolveBaseUrl(baseUrl);
        if (session == null || !ActivationController.isNonEmpty(session.getId())) {
            session = new Session(config);
        }
        this.activationHelper.start2(doLogging, verbose, baseUrl, login, environment, config, callback);
    }

    /**
     * Checks the UUID for an additional user with the given code, then clears the session
     *
     * @param code     - Security code received from UI for device deactivation
     * @param login   - credential that user entered - usually username tied to UUID
     * @param callback - Our callback methods to return data to the calling app. We define which response
     *                 gets called in our callback in the calling application
     */
    public void deactivate(boolean doLogging, String code, String login, StatusCallback callback) {
        // Session state is cleared as soon as the call returns, whatever the outcome reported to
        // the callback.
        this.activationHelper.checkUUIDAdditionalUser2(doLogging, this.uUid, login, this.uUid, code, this.config, this.storageHelper, callback);
        this.clearSession();
    }

    /**
     * Calls secondFactor with silentNotification set to true,
     * and if successful, calls checkUUIDAdditionalUser with pinCode set to null
     *
     * @param baseUrl
     * @param callback - Our callback methods to return data to the calling app. We define which response
     *                 gets called in our callback in the calling application
     */
    public void recoverAccount(boolean doLogging, String baseUrl, final String login, final StatusCallback callback) {
        final boolean logging = doLogging;
        // Same silent "4.2" request as reauthenticate, but success leads to the additional-user
        // check.
        this.activationHelper.secondFactor2(doLogging, verbose, config.resolveUrl(this.activeBaseUrl), baseUrl, "4.2", true, config, new AuthCallback() {
            @Override
            public void onSuccess(ArrayList<AuthDevice> availableMethods) {
                // A null code makes the additional-user check run without a user-entered code.
                IbKeyClient.this.activationHelper.checkUUIDAdditionalUser2(logging, IbKeyClient.this.uUid, login, IbKeyClient.this.uUid, (String) null, IbKeyClient.this.config, IbKeyClient.this.storageHelper, callback);
                IbKeyClient.this.clearSession();
            }

            @Override
            public void onError(ErrorCode errorCode) {
                callback.onError(errorCode);
                IbKeyClient.this.clearSession();
            }
        });
    }

    /**
     * Changes the PIN
     *
     * @param baseUrl   - Base URL, resolved and kept as the active base URL
     * @param login   - credential tied to UUID
     * @param oldPin    - Old PIN code for verification
     * @param newPin    - New PIN code to send over
     * @param callback  - Our callback methods to return data to the calling app. We define which response
     *                  gets called in our callback in the calling application
     */
    public void changePin2(boolean doLogging, String baseUrl, String login, String oldPin, String newPin, StatusCallback callback) {
        if (doLogging) {
            this.config.log("IBKey", 1, "changePin() called");
        }
        // Sets up the base URL and session the same way as authenticate before handing over to the
        // PIN change.
        this.activeBaseUrl = config.resolveBaseUrl(baseUrl);
        if (session == null || !ActivationController.isNonEmpty(session.getId())) {
            session = new Session(config);
        }
        this.pinResetHelper.checkUuidPinChange(doLogging, verbose, baseUrl, login, oldPin, this.uUid, newPin, config, storageHelper, callback);
    }

    /**
     * Runs the customer verification, then clears the session
     *
     * @param baseUrl
     * @param login   - credential tied to UUID
     * @param callback - Our callback methods to return data to the calling app. We define which response
     *                 gets called in our callback in the calling application
     */
    public void requestPinReset(boolean doLogging, String baseUrl, String login, String legalId, String lastName, StatusCallback callback) {
        // The session is cleared right after the verification call returns.
        this.loginHelper.runCustomerVerify(doLogging, verbose, baseUrl, this.uUid, login, legalId, lastName, callback);
        this.clearSession();
    }

    /**
     * Pre-authorizes a debit card transaction, then clears the session.
     * Reports NO_INPUT_PIN if the IBKey PIN is empty or null.
     *
     * @param prn      - Debit card number
     * @param login
     * @param cardTransType    - Type of transaction for debit card
     * @param debitCardPin - PIN code for debit card transaction
     * @param callback - Our callback methods to return data to the calling app. We define which response
     *                 gets called in our callback in the calling application
     */
    public void authorizeWithPin(boolean doLogging, String baseUrl, String login, String prn, ActivationMethod cardTransType, String debitCardPin, String ibKeyPin, BooleanStringCallback callback) {
        // A null or empty IBKey PIN is rejected before any request. This path does not clear the
        // session.
        if (ibKeyPin == null || ibKeyPin.isEmpty()) {
            this.config.log("IBKey", 4, "PIN is empty or null.");
            callback.onError(ErrorCode.NO_INPUT_PIN);
            return;
        }
        this.pinHelper.preAuthorizeDebitCardTransaction2(doLogging, verbose, baseUrl, login, prn, cardTransType, debitCardPin, ibKeyPin, this.uUid, callback);
        this.clearSession();
    }

    /**
     * Locks or unlocks the debit card, then clears the session.
     * Reports NO_INPUT_PIN if the PIN is empty or null.
     *
     * @param PIN      - PIN number or code for the transaction
     * @param login
     * @param status   - Current status of debit card lock
     * @param callback - Our callback methods to return data to the calling app. We define which response
     *                 gets called in our callback in the calling application
     */
    public void submitPin(boolean doLogging, String PIN, String login, boolean status, StatusCallback callback) {
        // A null or empty PIN is rejected before any request. This path does not clear the
        // session.
        if (PIN == null || PIN.isEmpty()) {
            this.config.log("IBKey", 4, "PIN is empty or null.");
            callback.onError(ErrorCode.NO_INPUT_PIN);
            return;
        }
        this.pinHelper.debitCardLockOrUnlock2(doLogging, PIN, this.uUid, login, status, callback);
        this.clearSession();
    }

    /**
     * First step of the seamless process
     *
     * @param baseUrl  Prepended to function endpoint to derive full server url
     * @param callback response
     */
    public void syncServerTime(boolean doLogging, String baseUrl, final Date lastSync, final SeamlessCallback callback) {
        // Does not clear the session, so the state is still there for updateUuid, which is the
        // second step.
        this.uuidHelper.startSeamless2(doLogging, baseUrl, lastSync, this.uUid, callback);
    }

    /**
     * Second step of the seamless process, then clears the session
     *
     * @param deviceToken
     * @param callback
     */
    public void updateUuid(boolean doLogging, String deviceToken, final StatusCallback callback) {
        // The session is cleared as soon as finishSeamless2 returns.
        this.uuidHelper.finishSeamless2(doLogging, deviceToken, callback);
        clearSession();
    }

    /**
     * Fetches details required for starting IBKey recovery
     *
     * @param callback response
     */
    public void fetchRecoveryInfo(boolean doLogging, final RecoveryInfo callback) {
        // Does not touch the session.
        this.recoveryHelper.checkRecoveryEligibility2(doLogging, this.uUid, callback);
    }

    /**
     * Recovery Step 1.
     *
     * @param baseUrl  Prepended to function endpoint to derive full server url
     * @param login
     * @param callback
     */
    public void startRecovery2(boolean doLogging, String baseUrl, String login, final StatusCallback callback) {
        if (doLogging) {
            this.config.log("IBKey", 1, "startRecovery() called");
        }

        this.activeBaseUrl = config.resolveBaseUrl(baseUrl);
        if (this.session == null || !ActivationController.isNonEmpty(this.session.getId())) {
            this.session = new Session(config);
        }

        // Base URL and session are prepared here. Step 2 (continueRecovery) does not set them
        // again.
        this.recoveryHelper.initializeRecovery(doLogging, verbose, baseUrl, login, this.uUid, this.environment, config, this.preferences, this.storageHelper, callback);
    }

    /**
     * Recovery Step 2.
     *
     * @param recoveryCode Code that grants permission to continue the recovery process
     * @param login       - credential tied to UUID
     * @param callback
     */
    public void continueRecovery(boolean doLogging, String recoveryCode, String login, StatusCallback callback) {
        // Leaves the session in place.
        this.recoveryHelper.validateRecovery2(doLogging, login, this.uUid, recoveryCode, this.config, this.preferences, this.storageHelper, callback);
    }

    /**
     * Reports to the server
     *
     * @param baseUrl  Prepended to function endpoint to derive full server url
     * @param callback containing response from server
     */
    public void reportToServer2(boolean doLogging, String baseUrl, ListCallback callback) {
        if (doLogging) {
            this.config.log("IBKey", 1, "reportToServer() called");
        }

        this.reportHelper.reportToServer3(doLogging, baseUrl, this.uUid, callback);
    }

    /**
     * Starts reading the data delivery for a transaction, then clears the session
     *
     * @param tid      - Transaction id
     * @param callback - Our callback methods to return data to the calling app. We define which response
     *                 gets called in our callback in the calling application
     */
    public void queryStatus(boolean doLogging, String tid, StringPairCallback callback) {
        // The session is cleared right after the call returns, before queryDetails runs.
        this.callbackHelper.initDataRead(doLogging, tid, callback);
        this.clearSession();
    }

    /**
     * Completes reading the data delivery, then clears the session
     *
     * @param baseUrl
     * @param callback - Our callback methods to return data to the calling app. We define which response
     *                 gets called in our callback in the calling application
     */
    public void queryDetails(boolean doLogging, String baseUrl, DeviceRecordCallback callback) {
        // The session is cleared again right after the call returns.
        this.callbackHelper.completeDataRead2(doLogging, baseUrl, callback);
        this.clearSession();
    }

    /**
     * Starts the UUID recovery for a user
     *
     * @param authUrl  - Base URL, resolved and kept as the active base URL
     * @param login   - credential being entered by user
     * @param callback - Our callback methods to return data to the calling app. We define which response
     *                 gets called in our callback in the calling application
     */
    public void startUuidRecovery(boolean doLogging, String authUrl, String login, StatusCallback callback) {
        if (doLogging) {
            this.config.log("IBKey", 1, "startUUIDRecovery() called");
        }
        // Same base URL and session setup as startRecovery2.
        this.activeBaseUrl = config.resolveBaseUrl(authUrl);
        if (session == null || !ActivationController.isNonEmpty(session.getId())) {
            session = new Session(config);
        }

        this.recoveryHelper.startUuidRecovery(doLogging, verbose, authUrl, login, this.uUid, this.environment, config, this.preferences, callback);
    }

    /**
     * Resets the stored activation data
     *
     * @return result of PhoneAuthUtils.resetStorage()
     */
    public boolean resetActivationData2(boolean doLogging) {
        if (doLogging) {
            this.config.log("IBKey", 1, "resetActivationData() called");
        }

        // Uses this instance's preferences and storage, not the ones passed into isAppActivated2.
        return PhoneAuthUtils.resetStorage(doLogging, this.preferences, this.storageHelper, config);
    }

    /**
     * Checks if the activation file is null or 0 length. Writes the boolean value to the IBK_APP_ACTIVATED
     * key of the preference store
     *
     * @return true if activation file exists, false otherwise
     */
    boolean isAppActivated2(boolean doLogging, IBKeyLogger config, StorageHelper sRef) {
        if (doLogging) {
            config.log("IBKey", 1, "isAppActivated() called");
        }
        boolean result = true;
        PreferenceStore prefs = new PreferenceStore();
        prefs.setStore(config);
        try {
            String _activated = sRef.readStoredValue("encryptedTestStorage", (String) null);
            // An empty string counts as not activated, the same as null.
            if (_activated != null && _activated.length() > 0) {
                config.log("IBKey", 2, "Activation file exists, setting IBK_APP_ACTIVATED preference to true");
                prefs.putString("IBK_APP_ACTIVATED", "true");
            } else {
                config.log("IBKey", 2, "Activation file is null or length < 1, setting IBK_APP_ACTIVATED preference to false");
                prefs.putString("IBK_APP_ACTIVATED", "false");
                result = false;
            }
        } catch (Exception e) {
            config.log("IBKey", 2, "Exception while reading activation file, setting IBK_APP_ACTIVATED preference to false");
            prefs.putString("IBK_APP_ACTIVATED", "false");
            result = false;
        }
        return result;
    }

    /**
     * Returns the value in the preference store at the IBK_APP_ACTIVATED key
     *
     * @return boolean value in the preference store at the IBK_APP_ACTIVATED key or false otherwise
     */
    public static boolean readAppActivatedPref(boolean doLogging, IBKeyLogger config) {
        boolean result = false;
        PreferenceStore prefs = new PreferenceStore();
        prefs.setStore(config);

        String prefString = prefs.getString("IBK_APP_ACTIVATED");
        if (prefString != null) {
            // parseBoolean returns true only for "true" in any letter case. Any other stored text
            // reads as false.
            result = Boolean.parseBoolean(prefString);
        }
        return result;
    }

    /**
     * Returns the HAS_ASSOCIATED_DEBIT_CARD preference as a boolean, false if it is missing or empty.
     */
    public static boolean hasAssociatedDebitCard(boolean doLogging, IBKeyLogger config) {
        boolean result = false;
        PreferenceStore prefs = new PreferenceStore();
        prefs.setStore(config);
        String pref = prefs.getString("HAS_ASSOCIATED_DEBIT_CARD");
        // An empty string is treated like a missing key: it is logged and the result is false.
        if (pref != null && !pref.isEmpty()) {
            result = Boolean.parseBoolean(pref);
        } else {
            config.log("IBKey", 2, "No preference with key hasAssociatedDebitCard was found, returning false");
        }

        return result;
    }

    /**
     * Gets the array of merchant objects stored in the preferences
     *
     * @return list of stored merchants (empty if none are stored), null if an exception occurs
     */
    public ArrayList<DebitCardMerchant> getDebitCardMerchants(boolean doLogging, IBKeyLogger config) {
        // Returns an empty list when nothing is stored and null on any failure, so callers must
        // handle both.
        try {
            if (doLogging) {
                config.log("IBKey", 1, "getDCMerchantsLocal() called");
            }
            PreferenceStore prefs = new PreferenceStore();
            prefs.setStore(config);

            ArrayList<DebitCardMerchant> merchants = new ArrayList<>();
            String merchantStr = prefs.getString("DC_MERCHANTS");
            if (merchantStr != null && !merchantStr.isEmpty()) {
                JSONArray merchantArray = new JSONArray(merchantStr);

                for (int i = 0; i < merchantArray.length(); ++i) {
                    JSONObject json = merchantArray.getJSONObject(i);
                    // Every entry needs NAME, TIMEOUT and TRANSLATE_NAME. One malformed entry
                    // makes the whole result null.
                    merchants.add(new DebitCardMerchant(json.getString("NAME"), json.getInt("TIMEOUT"), json.getBoolean("TRANSLATE_NAME")));
                }
            } else {
                config.log("IBKey", 4, "No debit card merchants found in storage.");
            }

            return merchants;
        } catch (Exception e) {
            config.log("IBKey", 4, "getDCMerchantsLocal() hit an exception in execution");
            // Exceptions go to the instance config, not the config parameter used for the other
            // log lines.
            this.config.logException("IBKey", "exception", e);
            return null;
        }
    }

    /**
     * Gets the JSON array from the DEBIT_CARDS preference, and populates the
     * list with entries built from each inner array's prn and isMobilePRN values
     *
     * @return debitCardsList of stored entries, null if an exception occurs
     */
    public ArrayList<Account> getStoredDebitCards2(boolean doLogging, IBKeyLogger config) {
        // Returns an empty list when nothing is stored and null on any failure.
        try {
            if (doLogging) {
                config.log("IBKey", 1, "getStoredDebitCards() called");
            }
            PreferenceStore prefs = new PreferenceStore();
            prefs.setStore(config);

            ArrayList<Account> debitCardsList = new ArrayList<>();
            String prefStr = prefs.getString("DEBIT_CARDS");

            if (prefStr != null && !prefStr.isEmpty()) {
                JSONArray debitCardsArray = new JSONArray(prefStr);

                for (int i = 0; i < debitCardsArray.length(); ++i) {
                    // Each entry is an inner array [prn, isMobilePRN], for example [["1234",
                    // true]].
                    JSONArray prnArray = debitCardsArray.getJSONArray(i);
                    debitCardsList.add(new Account(prnArray.getString(0), prnArray.getBoolean(1)));
                }
            } else {
                config.log("IBKey", 4, "No debit cards found in storage. getStoredPRNs() should not be called unless you have ensured that hasAssociatedDebitCard = true");
            }

            return debitCardsList;
        } catch (Exception e) {
            config.log("IBKey", 4, "getStoredDebitCards() hit an exception in execution");
            this.config.logException("IBKey", "Exception: ", e);
            return null;
        }
    }

    /**
     * Runs the migration for the given client app, credential and device id
     */
    public void reportDetails(boolean doLogging, String clientApp, String devId, String credential, ListCallback callback) {
        // devId and credential are passed to migrate2 in the opposite order from this method's
        // parameters.
        this.activationHelper.migrate2(doLogging, clientApp, credential, devId, this.uUid, config, this.preferences, this.storageHelper, callback);
    }

    /**
     * Requests custom help information
     *
     * @param numValue - Parameter included in the request
     * @param callback - Our callback methods to return data to the calling app. We define which response
     *                 gets called in our callback in the calling application
     */
    public void requestInfo(boolean doLogging, String numValue, String login, StringCallback2 callback) {
        this.activationHelper.getCustomHelp(doLogging, numValue, this.environment, this.uUid, login, config, this.preferences, this.storageHelper, callback);
    }

    /**
     * @return boolean value representing whether a uuid change has been detected
     */
    public boolean checkUuidStatus(boolean doLogging) {
        try {
            // Inverts the check: true means the UUID changed. On NoSuchAlgorithmException the
            // session is cleared and the result is false.
            return !ActivationController.checkUuidUnchanged(doLogging, this.config, this.uUid, this, this.preferences);
        } catch (NoSuchAlgorithmException e) {
            config.logException("IBKey", "NoSuchAlgorithmException exception while calling IBKeyCore.uuidStatus()", e);
            clearSession();
            return false;
        }
    }

    /*
     * Checks the debit card balance
     */
    public void queryWithTimestamp(final boolean doLogging, final String message, final String pins, final String cardNumber, final IntStringLongCallback callback) {
        this.pinHelper.checkDCBalance2(doLogging, message, pins, cardNumber, this.uUid, this.config, this.preferences, this.storageHelper, callback);
    }

    /**
     * Clears the base URL, session, token and request state
     */
    void clearSession() {
        // Only per-flow state is reset. uUid, config, helpers and values from parseServerConfig
        // are kept. Calls that read activeBaseUrl need a setup call such as authenticate first.
        this.activeBaseUrl = null;
        this.session = null;
        this.token = null;
        this.attemptCount = 0;
        this.busy = false;
        this.waiting = false;
        this.requestParams = new JSONObject();
        this.responseParams = new JSONObject();
    }

    /**
     * Delegates to ActivationController.pingHosts
     */
    public static String getUuid(IBKeyLogger config) {
        // Returns whatever pingHosts returns. No UUID is read here.
        return ActivationController.pingHosts(config);
    }

    /**
     * Extracts the base url from a full endpoint url
     *
     * @param openEndpoint - A full endpoint url
     * @return protocol, authority and first path segment of the given endpoint
     */
    static String extractBaseUrl(String openEndpoint) throws MalformedURLException {
        URL endpointUrl = new URL(openEndpoint);

        return endpointUrl.getProtocol() + "://" + endpointUrl.getAuthority() + "/" + endpointUrl.getPath().split("/")[1] + "/";
    }

    /**
     * Checks for the json prop ERROR, error, ERROR_CD, or error_cd and
     * returns false if it is empty or contains the value NONE, or if none of them exists.
     * Returns true if the response is not valid JSON.
     */
    boolean hasErrorInResponse(String residue) {
        // Starts as true, so text that is not valid JSON counts as an error.
        boolean hasError = true;
        try {
            new JSONObject(residue);
        } catch (JSONException e) {
            return hasError;
        }

        // Keys are tried in a fixed order and only the first one present decides. A value of
        // "none" in any case, or an empty value, means no error.
        if (IbKeyHttpClient.jsonPropExists(residue, "ERROR", this.config)) {
            if (IbKeyHttpClient.getJsonValue(residue, "ERROR", this.config).isEmpty() || IbKeyHttpClient.getJsonValue(residue, "ERROR", this.config).toUpperCase().equals("NONE")) {
                hasError = false;
            }
        } else if (IbKeyHttpClient.jsonPropExists(residue, "error", this.config)) {
            if (IbKeyHttpClient.getJsonValue(residue, "error", this.config).isEmpty() || IbKeyHttpClient.getJsonValue(residue, "error", this.config).toUpperCase().equals("NONE")) {
                hasError = false;
            }
        } else if (IbKeyHttpClient.jsonPropExists(residue, "ERROR_CD", this.config)) {
            if (IbKeyHttpClient.getJsonValue(residue, "ERROR_CD", this.config).isEmpty() || IbKeyHttpClient.getJsonValue(residue, "ERROR_CD", this.config).toUpperCase().equals("NONE")) {
                hasError = false;
            }
        } else if (IbKeyHttpClient.jsonPropExists(residue, "error_cd", this.config)) {
            if (IbKeyHttpClient.getJsonValue(residue, "error_cd", this.config).isEmpty() || IbKeyHttpClient.getJsonValue(residue, "error_cd", this.config).toUpperCase().equals("NONE")) {
                hasError = false;
            }
        } else {
            hasError = false;
        }

        return hasError;
    }

    String getErrorMessage(String sValue) {
        // Invalid JSON returns "INVALID_JSON_RESPONSE", which parseErrorCode maps to its own enum
        // value.
        String errorMessage = "INVALID_JSON_RESPONSE";
        try {
            new JSONObject(sValue);
        } catch (JSONException e) {
            return errorMessage;
        }

        if (IbKeyHttpClient.jsonPropExists(sValue, "ERROR", this.config)) {
            errorMessage = IbKeyHttpClient.getJsonValue(sValue, "ERROR", this.config);
        } else if (IbKeyHttpClient.jsonPropExists(sValue, "error", this.config)) {
            errorMessage = IbKeyHttpClient.getJsonValue(sValue, "error", this.config);
        } else if (IbKeyHttpClient.jsonPropExists(sValue, "ERROR_CD", this.config)) {
            errorMessage = IbKeyHttpClient.getJsonValue(sValue, "ERROR_CD", this.config);
        } else if (IbKeyHttpClient.jsonPropExists(sValue, "error_cd", this.config)) {
            errorMessage = IbKeyHttpClient.getJsonValue(sValue, "error_cd", this.config);
        } else {
            // This sentence matches no case in parseErrorCode, so it becomes SERVER_ERROR.
            errorMessage = "This function should not be called without first calling checkResponseForErrors";
        }

        return errorMessage;
    }

    /**
     * converts a string representation of an IBKey error code into its enum representation
     */
    static ErrorCode parseErrorCode(String errorString) {
        ErrorCode result;
        // A null string throws NullPointerException. Unknown strings fall back to SERVER_ERROR.
        // Some enum names differ from the server strings.
        switch (errorString) {
            case "INVALID_JSON_RESPONSE":
                result = ErrorCode.INVALID_JSON_RESPONSE;
                break;
            case "INVALID_TOKEN_FOR_USER":
                result = ErrorCode.INVALID_USER_TOKEN;
                break;
            case "HTTP_CONNECTION_FAILED":
                result = ErrorCode.HTTP_CONNECTION_FAILED;
                break;
            case "CONNECTION_TIMED_OUT":
                result = ErrorCode.CONNECTION_TIMED_OUT;
                break;
            case "LOCKED_OUT":
                result = ErrorCode.SE_USER_LOCKED_OUT;
                break;
            case "APP_NOT_CURRENTLY_ACTIVE":
                result = ErrorCode.APP_NOT_ACTIVE;
                break;
            case "SMS_NOT_VALIDATED":
                result = ErrorCode.SE_SMS_NOT_VALIDATED;
                break;
            case "WEB_SERVER_ERROR":
                result = ErrorCode.SE_WEB_SERVER_ERROR;
                break;
            case "UNKNOWN_USER":
                result = ErrorCode.SE_UNKNOWN_USER;
                break;
            default:
                result = ErrorCode.SERVER_ERROR;
        }
        return result;
    }

    /**
     * Takes a json string from the response object, extracts the relevant fields, and assigns them locally
     */
    void parseServerConfig(String sConfig) throws JSONException {
        // Each field changes only when its key is present, so missing keys keep earlier values. A
        // failure part way through, such as a non-boolean flag, throws after the earlier fields
        // are already assigned.
        JSONObject serverConfig = new JSONObject(sConfig);
        if (serverConfig.has("MGMT_URL")) {
            // Read before BACKUP_URL, so the comparison below uses this response's MGMT_URL when
            // it is present.
            this.mgmtUrl = IbKeyHttpClient.getJsonValue(sConfig, "MGMT_URL", this.config);
        }

        if (serverConfig.has("AUTH_URL")) {
            this.authUrl = IbKeyHttpClient.getJsonValue(sConfig, "AUTH_URL", this.config);
        }

        if (serverConfig.has("RECOVERY_AUTH_URL")) {
            this.recoveryAuthUrl = IbKeyHttpClient.getJsonValue(sConfig, "RECOVERY_AUTH_URL", this.config);
        }

        if (serverConfig.has("BACKUP_URL")) {
            this.backupUrl = IbKeyHttpClient.getJsonValue(sConfig, "BACKUP_URL", this.config);
            // Reported only when the backup URL differs from both the management URL and the
            // expected literal.
            if (!Objects.equals(this.backupUrl, this.mgmtUrl) && !Objects.equals(this.backupUrl, "https://cdcdyn.service.example/sso/AuthenticatorMgr")) {
                this.config.storePrefStringValue("PROD_BACKUP_URL", this.backupUrl);
            }
        }

        if (serverConfig.has("IBKEY_GOOGLE_STORE_RELEASE")) {
            this.googleStoreRelease = serverConfig.getBoolean("IBKEY_GOOGLE_STORE_RELEASE");
        }

        if (serverConfig.has("IBKEY_360_STORE_RELEASE")) {
            this.store360Release = serverConfig.getBoolean("IBKEY_360_STORE_RELEASE");
        }

        if (serverConfig.has("IBKEY_BAIDU_STORE_RELEASE")) {
            this.baiduStoreRelease = serverConfig.getBoolean("IBKEY_BAIDU_STORE_RELEASE");
        }

        if (serverConfig.has("IBKEY_APPLE_STORE_RELEASE")) {
            this.appleStoreRelease = serverConfig.getBoolean("IBKEY_APPLE_STORE_RELEASE");
        }

        if (serverConfig.has("IBKEY_AMAZON_STORE_RELEASE")) {
            this.amazonStoreRelease = serverConfig.getBoolean("IBKEY_AMAZON_STORE_RELEASE");
        }

        if (serverConfig.has("TWS_GOOGLE_STORE_RELEASE")) {
            this.twsGoogleStoreRelease = serverConfig.getBoolean("TWS_GOOGLE_STORE_RELEASE");
        }

        if (serverConfig.has("TWS_360_STORE_RELEASE")) {
            this.tws360StoreRelease = serverConfig.getBoolean("TWS_360_STORE_RELEASE");
        }

        if (serverConfig.has("TWS_BAIDU_STORE_RELEASE")) {
            this.twsBaiduStoreRelease = serverConfig.getBoolean("TWS_BAIDU_STORE_RELEASE");
        }

        if (serverConfig.has("TWS_APPLE_STORE_RELEASE")) {
            this.twsAppleStoreRelease = serverConfig.getBoolean("TWS_APPLE_STORE_RELEASE");
        }

        if (serverConfig.has("TWS_AMAZON_STORE_RELEASE")) {
            this.twsAmazonStoreRelease = serverConfig.getBoolean("TWS_AMAZON_STORE_RELEASE");
        }

        if (serverConfig.has("INIT_MESSAGE")) {
            String message = serverConfig.getString("INIT_MESSAGE");
            // A message needs at least two characters. An empty or one-character message clears
            // the flag but keeps the earlier initMessage.
            if (message != null && message.length() > 1) {
                this.initMessage = message;
                this.hasInitMessage = true;
                this.preferences.putString("INIT_MESSAGE", this.initMessage);
                this.preferences.putInt("HAS_INIT_MESSAGE", 1);
            } else {
                this.hasInitMessage = false;
                this.preferences.putInt("HAS_INIT_MESSAGE", 0);
            }
        } else {
            this.hasInitMessage = false;
            this.preferences.putInt("HAS_INIT_MESSAGE", 0);
        }

    }

    @SuppressWarnings({"CloneDoesntCallSuperClone", "ProhibitedExceptionDeclared"})
    @Override
    public final Object clone() throws CloneNotSupportedException {
        // Always throws, so instances are never cloned.
        throw new CloneNotSupportedException();
    }

    /**
     * Returns the stored hashed UUID. If it is missing, the hash is saved and read again. On
     * failure the original, possibly empty value is returned.
     */
    public static String getOrCreateIbKeyUid(final IBKeyLogger config) {
        String uid = config.getValue("HASHED_1_UUID");
        if (!TextChecks.isNotEmpty(uid)) {
            final String tag = "IBKey.getOrCreateIbKeyUid";
            try {
                PreferenceStore prefs = new PreferenceStore();
                prefs.setStore(config);
                PhoneAuthUtils.saveHashedUuid(false, config.getUuid(), prefs, config);
                uid = config.getValue("HASHED_1_UUID");
            } catch (Exception e) {
                config.log(tag, 4, "phoneAuthSaveHUUID() hit an exception in execution");
                config.logException(tag, "Exception: ", e);
            }
        }
        return uid;
    }

    public static boolean toggleTestMode() {
        // A static flag, so toggling affects every instance. Returns the new value.
        ActivationController.simulateBrokenSerial = !ActivationController.simulateBrokenSerial;
        return ActivationController.simulateBrokenSerial;
    }

}
