package AlvoVik;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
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

final class PinResetHandler {
    /**
     * Shared client whose session, responseParams, URLs, environment and attemptCount are read and
     * written by every step of the chain.
     */
    private IbKeyClient client;
    /**
     * HTTP helper created once per handler and used for all requests and JSON lookups in the flow.
     */
    private IbKeyHttpClient httpClient;

    PinResetHandler(IbKeyClient client) {
        this.client = client;
        this.httpClient = new IbKeyHttpClient();
    }

    // Send one final request to change the actual PIN.
    private void sendPinChange(final boolean verbose, final String p, final String m,
                               final String oldPIN, final String newPIN, final IBKeyLogger logger,
                               final PreferenceStore preferences, final StorageHelper storageHelper,
                               final StatusCallback callback)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, JSONException {
        // Level 1 marks step entry. Levels 2 and 4 are used below for details and failures.
        if (verbose) logger.log("IBKey PIN Change", 1, "sendPinChange() called");
        JSONObject params = this.client.responseParams;
        // Modulus and exponent were stored as hex strings by startOcraInitializationPinChange, so
        // they are parsed with radix 16 before the PIN is RSA-encrypted.
        final String encryptedNewPin = SrpCalculator.rsaEncrypt(newPIN,
                new BigInteger(params.getString("modulus"),16), new BigInteger
                        (params.getString("exponent"),16));
        // The PIN travels only in encrypted form. The oldPIN argument here is whatever the caller
        // passed in that slot, and constructChallengeResponsePinChange passes its OCRA response
        // there.
        String pinChangeResponse = this.httpClient.changePin(verbose, IbKeyClient.verbose, oldPIN,
                encryptedNewPin, params.getString("serialNo"), this.client.mgmtUrl, logger);

        if (verbose) logger.log("IBKey PIN Change", 2, "pin_change response: " +
                pinChangeResponse);

        // A server error is mapped to an ErrorCode, reported, and the session is cleared, so
        // nothing is saved locally.
        if (this.client.hasErrorInResponse(pinChangeResponse)) {
            String theError = this.client.getErrorMessage(pinChangeResponse);
            ErrorCode errorCode = IbKeyClient.parseErrorCode(theError);
            logger.log("IBKey PIN Change", 4, "(PIN change) pinChangeResponse: " +
                    pinChangeResponse);
            callback.onError(errorCode);
            client.clearSession();
        } else {
            // parseBoolean yields true only for "true" in any letter case, so any other RESULT
            // value counts as a failed change.
            Boolean pinSuccess = Boolean.parseBoolean(this.httpClient.getJsonValue(pinChangeResponse,
                    "RESULT", logger));
            if (!pinSuccess) {
                logger.log("IBKey PIN Change", 4, "Server responded that PIN change failed.");
                callback.onError(ErrorCode.PIN_CHANGE_FAILED);
                client.clearSession();
                return;
            }

            // Once the PIN change succeeds, call saveKeysAsAdditionalUser2() to change the PIN.
            ActivationController activationController = new ActivationController(this.client);
            // The local keys are saved only after the server has accepted the change. The same PIN
            // value that was encrypted above is handed over, together with m, the shared params
            // and the caller's callback, which then receives the final result.
            activationController.saveKeysAsAdditionalUser2(verbose, newPIN, m, params, logger,
                    preferences, storageHelper, callback);
        }
    }

    private void constructChallengeResponsePinChange(final boolean verbose, final String p, final String m, final String oldPIN, final IBKeyLogger logger, final PreferenceStore preferences, final StorageHelper storageHelper, final StatusCallback callback) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (verbose) logger.log("IBKey PIN Change", 1, "constructChallengeResponsePINChange() called");
        JSONObject params = this.client.responseParams;
        // Both the challenge and the hashed PIN are upper-cased before they are fed to OCRA. The
        // challenge had its spaces removed when it was stored.
        String extractedChallenge = HashUtils.hashString(params.getString("challenge")).toUpperCase();
        // The PIN is hashed with the algorithm named by the server's HASH_ALGO value, not a fixed
        // one.
        String extractedHashedPIN = HashUtils.hashStrings(params.getString("hashAlgo"), new String[]{oldPIN}).toUpperCase();
        // The stored counter is converted to hex for OCRA, so a counter of 26 becomes "1a". The
        // last two inputs are null, so no extra OCRA inputs are supplied.
        String ocraResponse = OcraUtils.generateOcra(params.getString("algo"), params.getString("ocraKey"), Integer.toHexString(params.getInt("counter")), extractedChallenge, extractedHashedPIN, null, null);
        if (verbose) logger.log("IBKey PIN Change", 2, "Generated OCRA response: " + ocraResponse);
        // Arguments are positional: the OCRA response fills sendPinChange's oldPIN parameter and
        // this method's oldPIN fills its newPIN parameter, so the OCRA response goes out as proof
        // and this PIN is the one RSA-encrypted.
        this.sendPinChange(verbose, p, m, ocraResponse, oldPIN, logger, preferences, storageHelper, callback);
    }

    private void startOcraInitializationPinChange(boolean verbose, String p, String m, String oldPIN, IBKeyLogger logger, PreferenceStore preferences, StorageHelper storageHelper, StatusCallback callback) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (verbose) logger.log("IBKey PIN Change", 1, "startOcraInitializationPINChange() called");
        // Fetches OCRA and RSA parameters from the management URL. This must run after SRP
        // completes, since srpCompletePinChange calls it only once the server proof is verified.
        String ocraInitializationResponse = this.httpClient.getParams(verbose, this.client.mgmtUrl, logger);
        if (verbose) logger.log("IBKey PIN Change", 2, "(PIN change) ocraInitializationResponse: " + ocraInitializationResponse);

        if (this.client.hasErrorInResponse(ocraInitializationResponse)) {
            String theError = this.client.getErrorMessage(ocraInitializationResponse);

            ErrorCode errorCode = IbKeyClient.parseErrorCode(theError);

            logger.log("IBKey PIN Change", 4, "(PIN change) ocraInitializationResponse: " + ocraInitializationResponse);
            callback.onError(errorCode);
            this.client.clearSession();
        } else {
            // The values are written into the client's shared responseParams, where the later
            // steps read them back, instead of being passed as arguments.
            JSONObject params = this.client.responseParams;
            String ALGO = this.httpClient.getJsonValue(ocraInitializationResponse, "ALGO", logger);
            String EXPONENT = this.httpClient.getJsonValue(ocraInitializationResponse, "EXPONENT", logger);
            String MODULUS = this.httpClient.getJsonValue(ocraInitializationResponse, "MODULUS", logger);
            String HASH_ALGO = this.httpClient.getJsonValue(ocraInitializationResponse, "HASH_ALGO", logger);
            // Spaces are stripped from the challenge before storage, so the hash in
            // constructChallengeResponsePinChange sees the compact form.
            String CHALLENGE = this.httpClient.getJsonValue(ocraInitializationResponse, "CHALLENGE", logger).replace(" ", "");
            params.put("algo", ALGO);
            params.put("exponent", EXPONENT);
            params.put("modulus", MODULUS);
            params.put("hashAlgo", HASH_ALGO);
            params.put("challenge", CHALLENGE);

            if (verbose) logger.log("IBKey PIN Change", 2, "ocra.exponent: " + params.getString("exponent"));
            if (verbose) logger.log("IBKey PIN Change", 2, "ocra.modulus: " + params.getString("modulus"));

            // Both RSA values must be non-empty, because sendPinChange parses them into
            // BigIntegers. An empty string would fail there instead of producing this specific
            // error.
            if (params.getString("modulus") != null && !params.getString("modulus").isEmpty() &&
                    params.getString("exponent") != null && !params.getString("exponent").isEmpty()) {
                this.constructChallengeResponsePinChange(verbose, p, m, oldPIN, logger, preferences, storageHelper, callback);
            } else {
                logger.log("IBKey PIN Change", 4, "Error: modulus or exponent from GET_PARAMS is empty. Returning.");
                callback.onError(ErrorCode.MISSING_MODULUS_OR_EXPONENT);
                client.clearSession();
            }
        }
    }

    /**
     * Finishes SRP by deriving the shared key and both proofs from the session values set in
     * srpInitPinChange, sending M1, then checking the server's M2 before continuing to OCRA.
     */
    private void srpCompletePinChange(final boolean verbose, final boolean isTest, final String p, final String m,
                                      final String oldPIN, final IBKeyLogger logger,
                                      final PreferenceStore preferences, final StorageHelper storageHelper,
                                      final StatusCallback callback) throws UnsupportedEncodingException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (verbose) logger.log("IBKey PIN Change", 1, "srpCompletePINChange() called");

        // Calculate premaster secret, M1, and M2 for client.
        Session theSession = this.client.session;
        // a and B are passed as hex strings, while A, salt, prime and generator are already stored
        // as strings in the session.
        BigInteger premasterSecret = HashUtils.hashSrpInputs(theSession.getUsername(), theSession.getPassword(), theSession.getPrivateA().toString(16),
                theSession.getPublicA(), theSession.getSalt(), theSession.getPrime(),
                theSession.getGenerator(), theSession.getServerB().toString(16), theSession.getHashAlgorithm());
        // The key must be stored before M2 is generated, because generateM2 reads it back through
        // getSessionKey.
        theSession.setSessionKey(premasterSecret);

        BigInteger M1 = SrpCalculator.generateM1(theSession.getUsername(), theSession.getPassword(), theSession.getPrivateA().toString(16),
                theSession.getPublicA(), theSession.getSalt(), theSession.getPrime(),
                theSession.getGenerator(), theSession.getServerB().toString(16), theSession.getHashAlgorithm(), logger);
        theSession.setClientM1(M1);

        // M2 depends on M1, so the order key, M1, M2 is required.
        BigInteger M2 = SrpCalculator.generateM2(theSession.getPublicA(), theSession.getSessionKey(), theSession.getClientM1(),
                theSession.getHashAlgorithm(), logger);
        theSession.setClientM2(M2);

        // Detailed SRP values are logged only when both verbose and isTest are set, and the secret
        // ones (username, a, K) go through logger.mask.
        if (verbose && isTest) {
            logger.log("IBKey PIN Change", 2, "SRP username " + logger.mask(theSession.getUsername()));
            logger.log("IBKey PIN Change", 2, "SRP salt " + theSession.getSalt());
            logger.log("IBKey PIN Change", 2, "SRP a " + logger.mask(theSession.getPrivateA().toString(16)));
            logger.log("IBKey PIN Change", 2, "SRP A " + theSession.getPublicA());
            logger.log("IBKey PIN Change", 2, "SRP B " + theSession.getServerB().toString(16));
            logger.log("IBKey PIN Change", 2, "SRP K " + logger.mask(theSession.getSessionKey().toString()));
            logger.log("IBKey PIN Change", 2, "SRP M1 " + theSession.getClientM1().toString(16));
            logger.log("IBKey PIN Change", 2, "SRP M2 Client " + theSession.getClientM2().toString(16));
        }

        // Only the client proof M1, in hex, is sent to the recovery auth URL.
        String httpCompleteAuthResponse = this.httpClient.completeAuthWithCheck(verbose, isTest, theSession.getClientM1().toString(16), this.client.recoveryAuthUrl, logger);

        if (this.client.hasErrorInResponse(httpCompleteAuthResponse)) {
            String theError = client.getErrorMessage(httpCompleteAuthResponse);

            ErrorCode errorCode = IbKeyClient.parseErrorCode(theError);

            logger.log("IBKey PIN Change", 4, "(PIN change) httpCompleteAuthResponse: " + httpCompleteAuthResponse);
            callback.onError(errorCode);
            this.client.clearSession();
        } else {
            if (verbose) logger.log("IBKey PIN Change", 2, "httpCompleteAuthResponse: " + httpCompleteAuthResponse);
            // The flag counts only when the property exists and parses as "true". An absent flag
            // lets the flow continue.
            if (this.httpClient.jsonPropExists(httpCompleteAuthResponse, "reached_max_login", logger) && Boolean.parseBoolean(this.httpClient.getJsonValue(httpCompleteAuthResponse, "reached_max_login", logger))) {
                logger.log("IBKey PIN Change", 4, "Reached max login for " + logger.mask(this.client.session.getUsername()) + "when attempting to COMPLETEAUTH");
                callback.onError(ErrorCode.MAX_LOGINS_REACHED);
                this.client.clearSession();
                return;
            }

            // The server sends M2 as "null" when it does not accept the client M1.
            if (this.httpClient.jsonPropExists(httpCompleteAuthResponse, "M2", logger) && this.httpClient.getJsonValue(httpCompleteAuthResponse, "M2", logger).equalsIgnoreCase("null")) {
                logger.log("IBKey PIN Change", 4, "Server rejected our M1");
                callback.onError(ErrorCode.M1_REJECTED);
                this.client.clearSession();
                return;
            }

            // Kept only so it can be logged next to the client's M2 if verification fails.
            String serverGivenM2 = this.httpClient.getJsonValue(httpCompleteAuthResponse, "M2", logger);

            // Verification works on the whole response together with A, the session key, M1 and
            // the hash algorithm from the session.
            Boolean verifyM2 = SrpCalculator.verifyServerProof(httpCompleteAuthResponse, this.client.session.getPublicA(),
                    this.client.session.getSessionKey(), this.client.session.getClientM1(),
                    this.client.session.getHashAlgorithm(), logger);
            if (!verifyM2) {
                logger.log("IBKey PIN Change", 4, "verifyM2 failed, server and client M2 do not match.");
                logger.log("IBKey PIN Change", 4, "Server M2: " + serverGivenM2);
                logger.log("IBKey PIN Change", 4, "Client M2: " + this.client.session.getClientM2String());

                callback.onError(ErrorCode.CLIENT_SERVER_M2_MISMATCH);
                client.clearSession();
            } else {
                logger.log("IBKey PIN Change", 2, "Server M2 verified successfully.");
                // The caller's callback is wrapped. Whatever success flag arrives, onComplete
                // forwards true, and onError forwards the code and clears the session again.
                this.startOcraInitializationPinChange(verbose, p, m, oldPIN, logger, preferences, storageHelper, new StatusCallback() {
                    @Override
                    public void onComplete(boolean success) {
                        logger.log("IBKey PIN Change", 2, "PIN change successful srpComplete.");
                        callback.onComplete(true);
                    }

                    @Override
                    public void onError(ErrorCode errorCode) {
                        callback.onError(errorCode);
                        client.clearSession();
                    }
                });
            }
        }
    }

    /**
     * Starts SRP: stores the credentials, creates a fresh a and A, and sends A. The server's reply
     * either leads on to srpCompletePinChange or restarts this method with the server's group
     * parameters.
     */
    private void srpInitPinChange(final boolean verbose, final boolean isTest, final String p, final String m,
                                  final String oldPIN, String newPIN, final String DEVICE_ID,
                                  final IBKeyLogger logger, final PreferenceStore preferences,
                                  final StorageHelper storageHelper, final StatusCallback callback)
            throws UnsupportedEncodingException, InterruptedException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
            IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (verbose) logger.log("IBKey PIN Change", 1, "srpInitPINChange() called");
        // p and m become the SRP username and password read later by srpCompletePinChange.
        this.client.session.setUsername(p);
        this.client.session.setPassword(m);

        // Random private SRP value a, then the public value A derived from it.
        SecureRandom random = new SecureRandom();
        // a is a uniform random value in the range 0 to 2^256 minus 1, generated fresh on each
        // call, including retries.
        this.client.session.setPrivateA(new BigInteger(256, random));
        // A is derived from a, the session's generator and the session's prime, so it must be
        // recomputed whenever those change. This is why a retry calls the whole method again.
        this.client.session.setPublicA(SrpCalculator.modPowHex(this.client.session.getPrivateA(),
                this.client.session.getGenerator(), this.client.session.getPrime()));

        String httpAuthResponse = this.httpClient.initRequest(verbose, isTest, p,
                this.client.session.getPublicA(), this.client.recoveryAuthUrl, logger);

        if (verbose) logger.log("IBKey PIN Change", 2, "(PIN change) httpAuthResponse: " + httpAuthResponse);

        if (this.client.hasErrorInResponse(httpAuthResponse)) {
            String theError = this.client.getErrorMessage(httpAuthResponse);
            ErrorCode errorCode = IbKeyClient.parseErrorCode(theError);

            logger.log("IBKey PIN Change", 4, "(PIN change) httpAuthResponse: " + httpAuthResponse);
            callback.onError(errorCode);
            this.client.clearSession();
        } else {
            String storedHash = this.client.session.getHashAlgorithm();
            // All four of hash, N, g and proto must equal the session's values. Any mismatch makes
            // A invalid for the server's group, so the server's values are adopted and SRP starts
            // again.
            if (!(storedHash.equals(this.httpClient.getJsonValue(httpAuthResponse, "hash", logger)) && this.client.session.getPrime().equals(this.httpClient.getJsonValue(httpAuthResponse, "N", logger)) && this.client.session.getGenerator().equals(this.httpClient.getJsonValue(httpAuthResponse, "g", logger)) && this.client.session.getProtocol().equals(this.httpClient.getJsonValue(httpAuthResponse, "proto", logger)))) {
                logger.log("IBKey PIN Change", 2, "server values did not match with defaults, calling srpInit() again for try: " + this.client.attemptCount);
                this.client.session.setHashAlgorithm(this.httpClient.getJsonValue(httpAuthResponse, "hash", logger));
                this.client.session.setPrime(this.httpClient.getJsonValue(httpAuthResponse, "N", logger));
                this.client.session.setGenerator(this.httpClient.getJsonValue(httpAuthResponse, "g", logger));
                this.client.session.setProtocol(this.httpClient.getJsonValue(httpAuthResponse, "proto", logger));
                // attemptCount is reset to 0 by initializePinChange. Mismatches raise it to 1, 2,
                // 3 and 4 with a retry each time, and the fifth mismatch raises it to 5 and fails.
                // That allows five init requests at most, with a one-second sleep after each
                // mismatch, the last one included.
                this.client.attemptCount++;
                TimeUnit.SECONDS.sleep(1);
                if (this.client.attemptCount >= 5) {
                    logger.log("IBKey PIN Change", 4, "srpInitPINChange() was called too many times. Executing callback.fail()");
                    callback.onError(ErrorCode.SRPINIT_LOOP_SAFEGUARD);
                    this.client.clearSession();
                } else {
                    this.srpInitPinChange(verbose, isTest, p, m, oldPIN, newPIN, DEVICE_ID, logger,
                            preferences, storageHelper, callback);
                }
            }
            else {
                logger.log("IBKey PIN Change", 2, "long passwords enabled: " +
                        Boolean.parseBoolean(this.httpClient.getJsonValue(httpAuthResponse, "lp", logger)));
                // Without long-password support the password is cut to 8 characters, so a
                // 12-character password keeps only its first 8 before the SRP proofs are computed.
                if (!Boolean.parseBoolean(this.httpClient.getJsonValue(httpAuthResponse, "lp", logger)) &&
                        this.client.session.getPassword().length() > 8)
                    this.client.session.setPassword(this.client.session.getPassword().substring(0, 8));

                // B arrives in hex and is parsed with radix 16. The salt is kept as the received
                // string.
                this.client.session.setServerB(new BigInteger(this.httpClient.getJsonValue
                        (httpAuthResponse, "B", logger), 16));
                this.client.session.setSalt(this.httpClient.getJsonValue(httpAuthResponse, "s", logger));
                // Arguments are positional: oldPIN, newPIN and DEVICE_ID fill the p, m and oldPIN
                // parameters of srpCompletePinChange, and the same p, m and oldPIN are then passed
                // on to the OCRA steps.
                this.srpCompletePinChange(verbose, isTest, oldPIN, newPIN, DEVICE_ID, logger,
                        preferences, storageHelper, callback);
            }
        }
    }

    private void initializePinChange(final boolean verbose, final boolean isTest, final String p,
                                     final String m, final String oldPIN, String newPIN,
                                     final String DEVICE_ID, final Environment SERVER_ENV,
                                     final IBKeyLogger logger, final PreferenceStore preferences,
                                     final StorageHelper storageHelper, final StatusCallback callback)
            throws UnsupportedEncodingException, InterruptedException, MalformedURLException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (verbose) logger.log("IBKey PIN Change", 1, "initializePINChange() called");

        // Without an environment no init URL can be chosen, so the flow stops before any network
        // work.
        if (SERVER_ENV == null) {
            logger.log("IBKey PIN Change", 4, "initializePINChange(): No Server Environment.");
            callback.onError(ErrorCode.NO_SERVER_ENVIRONMENT);
            this.client.clearSession();
        } else {
            // Check if the device is connected to an active network.
            if (ActivationController.checkNetwork(logger, callback)) {
                String httpInitResponse = this.httpClient.initByEnvironment(verbose, "CHANGE_PIN", SERVER_ENV, logger);

                if (verbose) logger.log("IBKey PIN Change", 2, "(PIN change) httpInitResponse: " + httpInitResponse);

                // The fallback depends on the client's own environment field, not on SERVER_ENV,
                // and applies only to production. There, a null, empty or error reply triggers a
                // second init request.
                if ((httpInitResponse == null || httpInitResponse.isEmpty() || this.client.hasErrorInResponse(httpInitResponse)) && this.client.environment == Environment.PROD) {
                    logger.log("IBKey PIN Change", 2, "Received an error, but attempting to use backup URL since this is production.");
                    String productionBackupURL = logger.getStoredPreference("PROD_BACKUP_URL");
                    // A backup URL from stored preferences takes priority. The fixed URL is used
                    // only when that preference is absent or empty.
                    if (productionBackupURL != null && !productionBackupURL.isEmpty()) {
                        httpInitResponse = this.httpClient.initSession(verbose, "CHANGE_PIN", productionBackupURL, logger);
                        logger.log("IBKey PIN Change", 2, "Reverted to backup URL in StoredPreferences. Note: Server may still have an error.");
                    } else {
                        httpInitResponse = this.httpClient.initSession(verbose, "CHANGE_PIN", "https://auth-backup.example/sso/AuthenticatorMgr", logger);
                        logger.log("IBKey PIN Change", 2, "Reverted to hardcoded backup URL. Note: Server may still have an error.");
                    }
                }

                // This check sees the backup response when the fallback ran. Otherwise it sees the
                // first response.
                if (this.client.hasErrorInResponse(httpInitResponse)) {
                    String theError = this.client.getErrorMessage(httpInitResponse);
                    ErrorCode errorCode = IbKeyClient.parseErrorCode(theError);

                    logger.log("IBKey PIN Change", 4, "(PIN change) httpInitResponse: " + httpInitResponse);
                    callback.onError(errorCode);
                    this.client.clearSession();
                } else {
                    // Any VALID_VERSION value other than "true" (in any letter case) is treated as
                    // an unsupported version.
                    if (!Boolean.parseBoolean(this.httpClient.getJsonValue(httpInitResponse, "VALID_VERSION", logger))) {
                        logger.log("IBKey PIN Change", 4, "initializePINChange(): Server reported an invalid version.");
                        callback.onError(ErrorCode.SERVER_INVALID_VERSION);
                        this.client.clearSession();
                    }
                    else {
                        // The server configuration is parsed before the SRP steps, which rely on
                        // the client's URLs and session values.
                        this.client.parseServerConfig(httpInitResponse);
                        String MGMT_URL = this.httpClient.getJsonValue(httpInitResponse, "MGMT_URL", logger);

                        this.client.token = IbKeyClient.extractBaseUrl(MGMT_URL);
                        // Resets the SRP retry budget so every PIN change starts with the full
                        // five attempts.
                        this.client.attemptCount = 0;
                        this.srpInitPinChange(verbose, isTest, p, m, oldPIN, newPIN, DEVICE_ID,
                                logger, preferences, storageHelper, callback);
                    }
                }
            }
        }
    }

    private void checkKeysPinChange(boolean verbose, boolean isTest, final String p, final String m,
                                    final String oldPIN, final String newPIN, final String DEVICE_ID,
                                    final IBKeyLogger logger, final PreferenceStore preferences,
                                    final StatusCallback callback)
            throws UnsupportedEncodingException, InterruptedException, MalformedURLException,
            InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
            BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, JSONException {
        if (verbose)
            logger.log("IBKey PIN Change", 1, "checkKeysPINChange() called for additional user");

        // Uses the client's StorageHelper, which is also passed down the chain to the final key
        // save.
        StorageHelper storageHelper = this.client.storageHelper;
        // The stored keys are read with both PINs supplied. A null result means they could not be
        // read and ends the flow with FAILED_TO_READ_DATA.
        final JSONObject extractedResponse = PhoneAuthUtils.readPhoneKeys(verbose, oldPIN, newPIN, storageHelper, preferences, logger);

        if (extractedResponse != null) {
            // The stored OCRA key, serial number and counter are copied into responseParams, where
            // constructChallengeResponsePinChange and sendPinChange read them.
            this.client.responseParams.put("ocraKey", extractedResponse.get("ocraKey"));
            this.client.responseParams.put("serialNo", extractedResponse.get("serialNo"));
            this.client.responseParams.put("counter", extractedResponse.get("counter"));
            this.initializePinChange(verbose, isTest, p, m, oldPIN, newPIN, DEVICE_ID,
                    this.client.environment, logger, preferences, storageHelper, new StatusCallback() {
                        @Override
                        public void onComplete(boolean success) {
                            if (verbose)
                                logger.log("IBKey PIN Change", 2, "Converting StartReturn result to FinishReturn result");

                            if (ActivationController.checkActivated(verbose, logger, client, storageHelper, callback)) {
                                callback.onComplete(true);
                                client.clearSession();
                            }
                        }

                        @Override
                        public void onError(ErrorCode errorCode) {
                            callback.onError(errorCode);
                            client.clearSession();
                        }
                    });
        } else {
            callback.onError(ErrorCode.FAILED_TO_READ_DATA);
            client.clearSession();
        }
    }

    /**
     * Entry point for a PIN change. Every checked and unchecked exception from the chain is caught
     * here, so callers get a callback instead of a throw.
     */
    void checkUuidPinChange(boolean verbose, boolean isTest, final String p, final String m,
                            final String oldPIN, String newPIN, final String DEVICE_ID,
                            final IBKeyLogger logger, final StorageHelper storageHelper,
                            final StatusCallback callback) {
        try {
            if (verbose) logger.log("IBKey PIN Change", 1, "checkUUIDPINChange() called ");

            final PreferenceStore preferences = this.client.preferences;
            // The flow continues only when checkUuidChanged returns true, which the following log
            // line describes as the UUID being unchanged. newPIN is the value handed to that
            // check.
            if (ActivationController.checkUuidChanged(verbose, logger, newPIN, this.client, preferences, callback)) {
                logger.log("IBKey PIN Change", 2, "UUID not changed, proceeding to call checkKeysPINChange()");
                this.checkKeysPinChange(verbose, isTest, p, m, oldPIN, newPIN, DEVICE_ID, logger, preferences, callback);
            }
        } catch (Exception e) {
            logger.log("IBKey PIN Change", 4, "checkUUIDPINChange() hit an exception in execution");
            logger.logException("IBKey PIN Change", "Exception: ", e);
            callback.onError(ErrorCode.ERROR);
            client.clearSession();
        }
    }

    /**
     * Cloning always throws, so a handler and its shared client references cannot be copied
     * through clone.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
