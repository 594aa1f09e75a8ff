/*
 * Handles seamless authentication links. startSeamless2 checks that the app is activated and that
 * the notification is under three minutes old, then processSeamlessAuthURL2 splits the URL and
 * picks a route. On the seamless route it builds a base URL into the shared state's userInput,
 * marks the client as activating, and fetches a challenge and verifier from that URL for the
 * caller. On the other route it decodes the last URL segment as a challenge object and verifies
 * its challenge and callback locally. finishSeamless2 later posts the caller's answer to
 * userInput, so it relies on an earlier seamless request having set that field.
 */
package AlvoVik;

import android.text.TextUtils;

import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares the IbKeyClient fields activating, userInput and busy across calls, so startSeamless2 and
 * finishSeamless2 must run in that order on the same client.
 */
final class SeamlessAuthHandler {
    /**
     * Path tokens that mark a seamless link; they are looked for at split index 2 or 3.
     */
    private static final String[] seamlessPaths = {"sa", "sa2", "wa", "wa2"};
    /**
     * First URL segments, including the colon, that allow the http(s) seamless form.
     */
    private static final String[] schemes = {"http:", "https:"};
    /**
     * Hosts matched by substring; for these, buildSeamlessUrl adds neither a port nor the path
     * token.
     */
    private static final String[] predefinedDomains = {"broker.example", "broker-alt.example", "partner.example"};
    private IbKeyClient state;
    private IbKeyHttpClient requester;

    SeamlessAuthHandler(IbKeyClient passedClient) {
        this.state = passedClient;
        this.requester = new IbKeyHttpClient();
    }

    /**
     * notificationReceivedAt must be non-null, otherwise getTime throws and the catch reports
     * ERROR.
     */
    void startSeamless2(boolean verbose, String incomingURL, Date notificationReceivedAt, String username, SeamlessCallback callback) {
        IBKeyLogger logger = this.state.config;
        PreferenceStore preferenceStore = this.state.preferences;
        try {
            if (verbose) {
                logger.log("IBKey Seamless", 1, "startSeamless() called");
            }
            logger.log("IBKey Seamless", 2, "seamless incoming url: " + incomingURL);
            logger.log("IBKey Seamless", 2, "seamless initially received on phone at: " + notificationReceivedAt);
            // An unactivated app also clears the session, whereas the expiry path below does not.
            if (!IbKeyClient.readAppActivatedPref(verbose, logger)) {
                logger.log("IBKey Seamless", 4, "Error: an activated app is required.");
                callback.onError(ErrorCode.APP_NOT_ACTIVATED);
                this.state.clearSession();
                return;
            } else if (new Date().getTime() - notificationReceivedAt.getTime() >= 180000) {
                logger.log("IBKey Seamless", 4, "Error: the seamless auth notification arrived over 3 minutes ago, it has probably expired.");
                callback.onError(ErrorCode.SEAMLESS_AUTH_EXPIRED);
                return;
            } else {
                processSeamlessAuthURL2(verbose, incomingURL, username, logger, preferenceStore, callback);
            }
        } catch (Exception e) {
            logger.log("IBKey Seamless", 4, "startSeamless() hit an exception in execution");
            logger.logException("IBKey Seamless", "Exception: ", e);
            callback.onError(ErrorCode.ERROR);
            this.state.clearSession();
        }
    }

    private void processSeamlessAuthURL2(boolean verbose, String incomingURL, String username,
                                         IBKeyLogger logger, PreferenceStore preferenceStore, SeamlessCallback callback) throws NoSuchAlgorithmException, JSONException {
        if (verbose) {
            logger.log("IBKey Seamless", 1, "processSeamlessAuthURL() called");
        }
        String[] split = incomingURL.split("/");
        if (split.length < 4) {
            callback.onError(ErrorCode.INVALID_SEAMLESS_AUTH_URL);
            this.state.clearSession();
            return;
        } else {
            // This is the form where the path token comes right after the scheme, so the host is
            // at index 3 and the extra segments start at 4.
            if (Arrays.asList(seamlessPaths).contains(split[2])) {
                if (verbose) {
                    logger.log("IBKey Seamless", 2, "seamless id");
                }
                this.state.activating = true;
                this.state.userInput = buildSeamlessUrl(verbose, split[3], split[2], Arrays.copyOfRange(split, 4, split.length), logger);
            } else if (!Arrays.asList(schemes).contains(split[0]) || !Arrays.asList(seamlessPaths).contains(split[3])) {
                if (verbose) {
                    logger.log("IBKey Seamless", 2, "mobileTWS");
                }
                this.state.activating = false;
                this.state.userInput = "";
            } else {
                if (verbose) {
                    logger.log("IBKey Seamless", 2, "seamless scheme with push notification");
                }
                this.state.activating = true;
                this.state.userInput = buildSeamlessUrl(verbose, split[2], split[3], Arrays.copyOfRange(split, 4, split.length), logger);
            }
            // A TestOcra marker at index 5 removes "/sa2" from the built URL. For a localhost
            // host, every "https" in it is also replaced with "http".
            if (split.length > 5 && split[5].contains("TestOcra")) {
                logger.log("IBKey Seamless", 2, "TestOcra mocked URL noted");
                this.state.userInput = this.state.userInput.replace("/sa2", "");
                if (split[3].contains("localhost")) {
                    logger.log("IBKey Seamless", 2, "Using localhost for testing, switching to http.");
                    this.state.userInput = this.state.userInput.replace("https", "http");
                }
            }
            if (verbose) {
                logger.log("IBKey Seamless", 2, "Seamless base url is: " + this.state.userInput);
            }
            if (verbose) {
                logger.log("IBKey Seamless", 2, "Integration mode is seamless: " + this.state.activating);
            }
            // activating alone decides the route: a server fetch, or local decoding of the last
            // segment.
            if (this.state.activating) {
                requestSeamlessParams(verbose, this.state.userInput, username, logger, preferenceStore, callback);
                return;
            }
            // The last segment is decoded by Codec.PayloadDecoder into JSON text and parsed as the
            // challenge object.
            JSONObject jSONObject = new JSONObject(Codec.PayloadDecoder.decode(split[split.length - 1]));
            if (verbose) {
                logger.log("IBKey Seamless", 2, "parsed: " + jSONObject);
            }
            verifyTwsChallenge(verbose, jSONObject, username, logger, callback);
            return;
        }
    }

    /**
     * Requires challenge, tokenSubtype and callback, and for tokenSubtype 2 also a verifier. Every
     * outcome clears the session, including success after onTwsChallenge.
     */
    private void verifyTwsChallenge(boolean verbose, JSONObject parsed, String username,
                                    IBKeyLogger logger, SeamlessCallback callback) throws NoSuchAlgorithmException, JSONException {
        boolean enabled;
        if (parsed.has("challenge") && parsed.has("tokenSubtype") && parsed.has("callback")) {
            if (parsed.getInt("tokenSubtype") != 2 || parsed.has("verifier")) {
                // Spaces are removed from the challenge, so "12 34" becomes "1234".
                String challenge = parsed.getString("challenge").replaceAll(" ", "");
                String callbackUrl = parsed.getString("callback");
                // When tokenSubtype is not 2 and verifier is absent, getString throws
                // JSONException, which startSeamless2 reports as ERROR.
                String verifier = parsed.getString("verifier");
                // The username is hashed with SHA-1 before it is passed to the challenge check.
                if (!PhoneAuthUtils.verifyTwsChallenge(verbose, challenge, IBKeyStoreUtils.hashForAlgorithm("SHA-1", username), verifier, logger)) {
                    callback.onError(ErrorCode.COULD_NOT_VERIFY_CHALLENGE);
                    this.state.clearSession();
                    return;
                }
                if (verbose) {
                    logger.log("IBKey Seamless", 1, "Seamless from TWS: Challenge verified. Attempting to verify callback.");
                }
                if (!PhoneAuthUtils.verifyTwsCallback(verbose, callbackUrl, logger)) {
                    logger.log("IBKey Seamless", 4, "Callback verification failed.");
                    callback.onError(ErrorCode.SEAMLESS_FROM_TWS_INVALID_CALLBACK);
                    this.state.clearSession();
                    return;
                }
                if (verbose) {
                    logger.log("IBKey Seamless", 1, "Seamless from TWS: Callback verified. Checking if chgdev is enabled.");
                }
                // chgdev counts as enabled only for "enabled" in any letter case; when it is
                // absent, it is false.
                enabled = parsed.has("chgdev") && parsed.getString("chgdev").equalsIgnoreCase("enabled");
                callback.onTwsChallenge(challenge, callbackUrl, verifier, enabled);
                this.state.clearSession();
                return;
            }
            logger.log("IBKey Seamless", 4, "The challenge object from mobile TWS specified a tokenSubtype of 2, but lacks a verifier.");
            callback.onError(ErrorCode.SEAMLESS_FROM_TWS_NO_VERIFIER);
            this.state.clearSession();
            return;
        } else {
            logger.log("IBKey Seamless", 4, "The challenge object from mobile TWS is incomplete: " + parsed);
            callback.onError(ErrorCode.SEAMLESS_FROM_TWS_INCOMPLETE);
            this.state.clearSession();
            return;
        }
    }

    private String buildSeamlessUrl(boolean verbose, String domain, String seamlessAuthId,
                                    String[] segments, IBKeyLogger logger) {
        if (verbose) {
            logger.log("IBKey Seamless", 1, "parseSeamlessParams() called");
        }
        // Only a host containing ":15000" is given http.
        String scheme = domain.contains(":15000") ? "http:" : "https:";
        String url = scheme + "//" + domain;
        boolean returnedDomain = false;
        for (String predefinedDomain : predefinedDomains) {
            if (domain.contains(predefinedDomain)) {
                returnedDomain = true;
            }
        }
        // Hosts outside the known domains get the default port and the seamless path appended.
        if (!returnedDomain) {
            logger.log("IBKey Seamless", 2, "doesn't contain predefined domain");
            // A host that already has any colon keeps its own port.
            if (!domain.contains(":")) {
                url = url + ":4001";
            }
            url = url + "/" + seamlessAuthId;
        }
        // Both joins give the same URL for non-empty segments. With no segments, the loop adds
        // nothing, while the join leaves a trailing "/".
        if (logger.joinSegmentsManually()) {
            for (String segment : segments) {
                url = url + "/" + segment;
            }
        } else {
            url = url + "/" + TextUtils.join("/", segments);
        }
        if (verbose) {
            logger.log("IBKey Seamless", 2, "parseSeamlessParams() result: " + url);
        }
        return url;
    }

    private void requestSeamlessParams(boolean verbose, String url, String username, IBKeyLogger logger,
                                       PreferenceStore preferenceStore, SeamlessCallback callback) throws JSONException {
        if (verbose) {
            logger.log("IBKey Seamless", 1, "seamlessRequest() called");
        }
        // busy is set before the request and is not reset in this method. While it stays true,
        // later calls return without calling the callback.
        if (this.state.busy) {
            logger.log("IBKey Seamless", 2, "seamlessRequested is true, returning");
            return;
        }
        this.state.busy = true;
        String queryStatus = this.requester.queryStatus(verbose, url, logger);
        if (verbose) {
            logger.log("IBKey Seamless", 2, "generatorSeamlessGetParamsResponse: " + queryStatus);
        }
        if (this.state.hasErrorInResponse(queryStatus)) {
            ErrorCode errorCode = IbKeyClient.parseErrorCode(this.state.getErrorMessage(queryStatus));
            logger.log("IBKey Seamless", 4, "(seamless) generatorSeamlessGetParamsResponse: " + queryStatus);
            callback.onError(errorCode);
            this.state.clearSession();
            return;
        }
        // The reply must carry both challenge and verifier, otherwise INCOMPLETE_SERVER_RESPONSE
        // is reported and the session is cleared.
        JSONObject jSONObject = new JSONObject(queryStatus);
        if (jSONObject.has("challenge") && jSONObject.has("verifier")) {
            // On success the session is not cleared, which keeps userInput for finishSeamless2.
            // When the id check returns false, no onChallenge is made.
            if (ActivationController.checkUuidChanged(verbose, logger, username, this.state, preferenceStore, callback)) {
                callback.onChallenge(jSONObject.getString("challenge").replaceAll(" ", ""), jSONObject.getString("verifier"));
            }
        } else {
            logger.log("IBKey Seamless", 4, "generatorSeamlessGetParamsResponse lacks either a challenge, a verifier, or both");
            callback.onError(ErrorCode.INCOMPLETE_SERVER_RESPONSE);
            this.state.clearSession();
        }
    }

    void finishSeamless2(boolean verbose, String twofaResponse, StatusCallback callback) {
        IBKeyLogger logger = this.state.config;
        try {
            boolean success = false;
            if (verbose) {
                logger.log("IBKey Seamless", 1, "finishSeamless() called. Preparing to send seamless challenge response to server");
            }
            // Posts the answer to the base URL that processSeamlessAuthURL2 stored in userInput.
            String postResponse = this.requester.reauthenticate(verbose, twofaResponse, this.state.userInput, logger);
            if (verbose) {
                logger.log("IBKey Seamless", 2, "seamlessPostResponse: " + postResponse);
            }
            if (this.state.hasErrorInResponse(postResponse)) {
                ErrorCode errorCode = IbKeyClient.parseErrorCode(this.state.getErrorMessage(postResponse));
                logger.log("IBKey Seamless", 4, "(seamless) seamlessPostResponse: " + postResponse);
                callback.onError(errorCode);
                this.state.clearSession();
                return;
            }
            JSONObject jSONObject = new JSONObject(postResponse);
            // Result keys are checked in order: retval, where only 1 is success, then result, then
            // auth_res. For example, {"retval":0,"result":true} fails, because retval wins.
            if (jSONObject.has("retval")) {
                if (jSONObject.getInt("retval") == 1) {
                    success = true;
                }
            } else if (jSONObject.has("result")) {
                success = jSONObject.getBoolean("result");
            } else if (jSONObject.has("auth_res")) {
                success = jSONObject.getBoolean("auth_res");
            } else {
                // A reply with none of the keys reports INVALID_CHALLENGE_RESPONSE without
                // clearing the session.
                logger.log("IBKey Seamless", 4, "The seamless post response lacks a result.");
                callback.onError(ErrorCode.INVALID_CHALLENGE_RESPONSE);
                return;
            }
            if (success) {
                callback.onComplete(true);
            } else {
                callback.onError(ErrorCode.INVALID_CHALLENGE_RESPONSE);
            }
            // The session is cleared after either success or a rejected answer.
            this.state.clearSession();
        } catch (Exception e) {
            logger.log("IBKey Seamless", 4, "finishSeamless() hit an exception in execution");
            logger.logException("IBKey Seamless", "Exception: ", e);
            callback.onError(ErrorCode.ERROR);
            this.state.clearSession();
        }
    }

    /**
     * Cloning always throws, so a handler can't be copied through clone.
     */
    @Override
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
