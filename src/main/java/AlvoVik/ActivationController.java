/*
 * Runs the client side of login and device activation against a remote authentication server as
 * chains of direct calls. Each step makes one request through IbKeyHttpClient and checks the reply
 * with the shared IbKeyClient. It then either reports an ErrorCode to the caller's callback,
 * usually clearing the session, or calls the next step. initialize2 and start2 perform an INIT
 * request, an SRP exchange and second-factor selection for a first or an additional user;
 * checkUUID2 and checkUUIDAdditionalUser2 then validate the activation code, build and submit an
 * OCRA response and save the resulting keys. Steps pass data through state.session,
 * state.requestParams and state.responseParams, so later entry points depend on values that
 * earlier ones stored there.
 */
package AlvoVik;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each flow runs synchronously on the calling thread, including its network requests, the
 * one-second pauses between SRP retries and every callback, so an entry point returns only after
 * its whole chain has run.
 */
final class ActivationController {
	/**
	 * Static and mutable, so it affects every controller at once; when true, migrate2 replaces the
	 * decrypted serial with the text "null", which fails the numeric check and ends the migration
	 * with ERROR.
	 */
	static boolean simulateBrokenSerial = false;
	//TODO: centralize?
	private static final String authUrls[] = { "https://www.tradeportal.example/sso/AuthenticatorMgr",
		"https://wit1.tradeportal.example/sso/AuthenticatorMgr",
		"https://gdcdyn.tradeportal.example/sso/AuthenticatorMgr",
		"https://cdcdyn.tradeportal.example/sso/AuthenticatorMgr",
		"https://www.tradeportal-hk.example/sso/AuthenticatorMgr",
		"https://www.acctportal.example/sso/AuthenticatorMgr",
		"https://www.acctportal-hk.example/sso/AuthenticatorMgr",
		"https://203.0.113.10/sso/AuthenticatorMgr",
		"https://www.tradeportal-cn.example/sso/AuthenticatorMgr" };

	/**
	 * Shared IbKeyClient that carries everything between steps: SRP values in session, the chosen
	 * second factor and challenge in requestParams, OCRA parameters and keys in responseParams,
	 * plus server URLs and identifiers; most failure paths call its clearSession.
	 */
	private IbKeyClient state;
	/**
	 * One HTTP client per controller; the same instance performs every request of a flow, and
	 * verifyTwsChallenge2 reads its getSessionId() when building the image challenge URL.
	 */
	private IbKeyHttpClient client;

	/**
	 * Takes the shared client state as given and builds a fresh IbKeyHttpClient; nothing else is
	 * set up, so the controller is usable as soon as it is constructed.
	 */
	ActivationController(IbKeyClient obj) {
		state = obj;
		client = new IbKeyHttpClient();
	}

	//methods that are chained
	void initialize2(boolean verbose, boolean detail, String username, String password,
			Environment environment, IBKeyLogger logger, InitCallback callback) {
		// The whole chain, srpInit2 through verifyTwsChallenge2, isUserEnabled2 and
		// getCellPhoneData2, runs inside this try, so an exception from any later step, such as a
		// malformed JSON reply or a missing field, also ends up as ErrorCode.ERROR with the
		// session cleared.
		try {
			if (verbose) {
				logger.log("IBKey Core", 1, "Initialize called");
			}

			//make sure user has given the server to communicate
			if (environment == null) {
				// Checked before any network use; with no environment there is no server to call,
				// so the flow stops with NO_SERVER_ENVIRONMENT.
				logger.log("IBKey Core", 4, "initialize(): No Server Environment.");
				callback.onError(ErrorCode.NO_SERVER_ENVIRONMENT);
				state.clearSession();
				return;
			}

			// checkNetwork has already reported NO_NETWORK_CONNECTIVITY to the callback when it
			// returns false; this path leaves the session as it is.
			if (!checkNetwork(logger, callback)) {
				return;
			}

			String httpVerifyResponse = client.verifyByEnvironment(verbose, "ENABLE_USER", environment, logger);
			if (verbose) {
				logger.log("IBKey Core", 2, "httpVerifyResponse: " + httpVerifyResponse);
			}

			//receiving string with all the information that goes with this next step
			String httpInitResponse = client.initByEnvironment(verbose, "ENABLE_USER", environment, logger);
			if (verbose) {
				logger.log("IBKey Core", 2, "httpInitResponse: " + httpInitResponse);
			}
			// The fallback applies when the reply carries an error or is null or empty;
			// hasErrorInResponse is evaluated first, so it receives the raw reply before the null
			// test. Only PROD retries; other environments keep the failed reply for the checks
			// below.
			if (state.hasErrorInResponse(httpInitResponse) || (httpInitResponse == null || httpInitResponse.isEmpty())) {
				if(environment == Environment.PROD) {
					logger.log("IBKey Core", 2, "Received an error, but attempting to use backup URL since this is production.");

					// A non-empty PROD_BACKUP_URL preference, read through the logger, takes
					// priority over the fixed backup endpoint.
					String customBackupUrl = logger.getStoredPreference("PROD_BACKUP_URL");
					if (customBackupUrl == null || customBackupUrl.isEmpty()) {
						// The backup reply replaces the first one without being checked here; the
						// error and version tests that follow judge it.
						httpInitResponse = client.initSession(verbose, "ENABLE_USER", "https://cdcdyn.tradeportal.example/sso/AuthenticatorMgr", logger);
						logger.log("IBKey Core", 2, "Reverted to hardcoded backup URL. Note: Server may still have an error.");
					} else {
						httpInitResponse = client.initSession(verbose, "ENABLE_USER", customBackupUrl, logger);
						logger.log("IBKey Core", 2, "Reverted to backup URL in StoredPreferences. Note: Server may still have an error.");
					}
				}
			}

			// Runs on whichever reply survived, so an error from the backup endpoint is reported
			// the same way as one from the primary.
			if (state.hasErrorInResponse(httpInitResponse)) {
				// checking INIT response
				ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpInitResponse));
				logger.log("IBKey Core", 4, "httpInitResponse: " + httpInitResponse);
				callback.onError(error);
				state.clearSession();
				return;
			}
			else if (!Boolean.parseBoolean(client.getJsonValue(httpInitResponse, "VALID_VERSION", logger))) {
				// checking version
				logger.log("IBKey Core", 4, "initialize(): Server reported an invalid version.");
				// Reached when VALID_VERSION is anything other than "true" in some letter case;
				// Boolean.parseBoolean also returns false for null, so a missing value lands here
				// too.
				callback.onError(ErrorCode.SERVER_INVALID_VERSION);
				state.clearSession();
				return;
			}

			// Server configuration is parsed before MGMT_URL is read; token receives only the base
			// of the management URL, which verifyTwsChallenge2 later uses as the prefix of the
			// image challenge URL.
			state.parseServerConfig(httpInitResponse);
			String mgmtUrl = client.getJsonValue(httpInitResponse, "MGMT_URL", logger);
			state.token = IbKeyClient.extractBaseUrl(mgmtUrl);
			// Resets the retry budget so that srpInit2 gets up to five attempts per initialization
			// instead of continuing a count left by an earlier run.
			state.attemptCount = 0;

			// Hands off to the SRP exchange; from here on every result reaches the caller only
			// through the callback.
			srpInit2(verbose, detail, username, password, logger, callback);
		} catch (final Exception e) {
			logger.log("IBKey Core", 4, "initialize() failed");
			logger.logException("IBKey Core", "Exception: ", e);
			callback.onError(ErrorCode.ERROR);
			state.clearSession();
		}
	}

	//methods that are chained
	void start2(boolean verbose, boolean detail, String username, String password,
			Environment environment, IBKeyLogger logger, InitCallback callback) {
		// Same structure as initialize2 but for adding a further user: the INIT action is
		// ADD_USER, no verify request is made, and the chain continues in srpInitAdditionalUser2.
		try {
			if (verbose) {
				logger.log("IBKey Core", 1, "Initialize called");
			}

			//make sure user has given the server to communicate
			if (environment == null) {
				logger.log("IBKey Core", 4, "initialize(): No Server Environment.");
				callback.onError(ErrorCode.NO_SERVER_ENVIRONMENT);
				state.clearSession();
				return;
			}

			if (!checkNetwork(logger, callback)) {
				return;
			}

			//receiving string with all the information that goes with this next step
			String httpInitResponse = client.initByEnvironment(verbose, "ADD_USER", environment, logger);
			if (verbose) {
				logger.log("IBKey Core", 2, "httpInitResponse: " + httpInitResponse);
			}
			// Same backup rule as initialize2, with the ADD_USER action resent to the backup
			// endpoint.
			if (state.hasErrorInResponse(httpInitResponse) || (httpInitResponse == null || httpInitResponse.isEmpty())) {
				if(environment == Environment.PROD) {
					logger.log("IBKey Core", 2, "Received an error, but attempting to use backup URL since this is production.");

					String customBackupUrl = logger.getStoredPreference("PROD_BACKUP_URL");
					if (customBackupUrl == null || customBackupUrl.isEmpty()) {
						httpInitResponse = client.initSession(verbose, "ADD_USER", "https://cdcdyn.tradeportal.example/sso/AuthenticatorMgr", logger);
						logger.log("IBKey Core", 2, "Reverted to hardcoded backup URL. Note: Server may still have an error.");
					} else {
						httpInitResponse = client.initSession(verbose, "ADD_USER", customBackupUrl, logger);
						logger.log("IBKey Core", 2, "Reverted to backup URL in StoredPreferences. Note: Server may still have an error.");
					}
				}
			}

			if (state.hasErrorInResponse(httpInitResponse)) {
				// checking INIT response
				ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpInitResponse));
				logger.log("IBKey Core", 4, "(additional) httpInitResponse: " + httpInitResponse);
				callback.onError(error);
				state.clearSession();
				return;
			} else if (!Boolean.parseBoolean(client.getJsonValue(httpInitResponse, "VALID_VERSION", logger))) {
				// checking version
				logger.log("IBKey Core", 4, "initialize(): Server reported an invalid version.");
				callback.onError(ErrorCode.SERVER_INVALID_VERSION);
				state.clearSession();
				return;
			}

			// As in initialize2, the token and retry count are prepared here because
			// srpInitAdditionalUser2 and verifyTwsChallenge2 read them.
			state.parseServerConfig(httpInitResponse);
			String mgmtUrl = client.getJsonValue(httpInitResponse, "MGMT_URL", logger);
			state.token = IbKeyClient.extractBaseUrl(mgmtUrl);
			state.attemptCount = 0;

			srpInitAdditionalUser2(verbose, detail, username, password, logger, callback);
		} catch (final Exception e) {
			// Exceptions from any step of the additional-user chain end here as ERROR with the
			// session cleared.
			logger.log("IBKey Core", 4, "start() failed during the method chain starting with initialize() ");
			logger.logException("IBKey Core", "Exception: ", e);
			callback.onError(ErrorCode.ERROR);
			state.clearSession();
		}
	}

	/**
	 * One SRP round: stores the credentials, draws a private value, sends its public value and,
	 * once the server's hash, N, g and protocol match the session's, stores B and the salt and
	 * calls srpComplete2. On a mismatch it adopts the server's values and calls itself again.
	 */
	private void srpInit2(boolean verbose, boolean detail, String username, String password,
			IBKeyLogger logger, InitCallback callback) throws InterruptedException, JSONException {
		if (verbose) {
			logger.log("IBKey Core", 1, "srpInit() called");
		}
		// Username and password are kept in the session because srpComplete2 reads them from there
		// rather than from parameters; the password may be shortened further down.
		state.session.setUsername(username);
		state.session.setPassword(password);
		// A new 256-bit private value is drawn on every call, retries included, so each attempt
		// sends a fresh public value.
		state.session.setPrivateA(new BigInteger(256, new SecureRandom()));
		// The public value is derived from the private value and the session's generator and
		// modulus; after a mismatch those are the server's values, so A is recomputed with them on
		// the retry.
		state.session.setPublicA(SrpCalculator.modPowHex(state.session.getPrivateA(), state.session.getGenerator(), state.session.getModulus()));

		//send the auth request
		String httpAuthResponse = client.initRequest(verbose, detail, username, state.session.getClientA(), state.authUrl, logger);
		if (verbose) {
			logger.log("IBKey Core", 2, "httpAuthResponse: " + httpAuthResponse);
		}
		//errors may be returned, check here
		if (state.hasErrorInResponse(httpAuthResponse)) {
			// checking AUTH response
			ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpAuthResponse));
			logger.log("IBKey Core", 4, "httpAuthResponse: " + httpAuthResponse);
			callback.onError(error);
			state.clearSession();
			return;
		}

		// Any one of the four fields differing from the session value triggers a retry;
		// String.equals is exact, so a difference only in letter case or in leading zeros of N
		// also counts as a mismatch.
		if (!state.session.getHashAlgo().equals(client.getJsonValue(httpAuthResponse, "hash", logger))
				|| !state.session.getModulus().equals(client.getJsonValue(httpAuthResponse, "N", logger))
				|| !state.session.getGenerator().equals(client.getJsonValue(httpAuthResponse, "g", logger))
				|| !state.session.getProtocol().equals(client.getJsonValue(httpAuthResponse, "proto", logger))) {
			//server values differ from the defaults: adopt them and retry
			logger.log("IBKey Core", 2, "server values did not match with defaults, calling srpInit() again for try: " + state.attemptCount);
			// All four server values are adopted, so the next attempt normally matches and
			// proceeds to B and the salt.
			state.session.setHashAlgo(client.getJsonValue(httpAuthResponse, "hash", logger));
			state.session.setModulus(client.getJsonValue(httpAuthResponse, "N", logger));
			state.session.setGenerator(client.getJsonValue(httpAuthResponse, "g", logger));
			state.session.setProtocol(client.getJsonValue(httpAuthResponse, "proto", logger));

			state.attemptCount++;
			// The one-second pause happens before the limit test, so the final failing attempt
			// also waits.
			TimeUnit.SECONDS.sleep(1);
			// With attemptCount starting at 0, mismatches on attempts one to four recurse, and the
			// fifth mismatch raises the count to 5 and ends with SRPINIT_LOOP_SAFEGUARD, so at
			// most five auth requests are sent.
			if (state.attemptCount >= 5) {
				logger.log("IBKey Core", 4, "srpInit() was called too many times. Executing callback.fail()");
				callback.onError(ErrorCode.SRPINIT_LOOP_SAFEGUARD);
				state.clearSession();
				return;
			}

			//make a recursive call
			srpInit2(verbose, detail, username, password, logger, callback);
			//the retry replaces this attempt
			return;
		}

		logger.log("IBKey Core", 2, "long passwords enabled: " + Boolean.parseBoolean(client.getJsonValue(httpAuthResponse, "lp", logger)));
		// When the server does not report long passwords (lp missing or not "true"), the password
		// is cut to its first 8 characters before the proofs are computed: "abcdefghij" becomes
		// "abcdefgh", while a password of 8 or fewer characters is kept as is.
		if ((!Boolean.parseBoolean(client.getJsonValue(httpAuthResponse, "lp", logger)))) {
			if (state.session.getPassword().length() > 8) {
				state.session.setPassword(state.session.getPassword().substring(0, 8));
			}
		}
		// B arrives as hexadecimal text and is parsed with radix 16; a missing or non-hex value
		// throws here and the caller's catch reports ERROR.
		state.session.setServerB(new BigInteger(client.getJsonValue(httpAuthResponse, "B", logger), 16));
		state.session.setSalt(client.getJsonValue(httpAuthResponse, "s", logger));
		// B and the salt must both be in the session before srpComplete2, which derives the
		// session key and proofs from them.
		srpComplete2(verbose, detail, username, logger, callback);
	}

	//init request of multiple user flow
	private void srpInitAdditionalUser2(boolean verbose, boolean detail, String username, String password,
			IBKeyLogger logger, InitCallback callback) throws InterruptedException, JSONException {
		if (verbose) {
			logger.log("IBKey Core", 1, "srpInitAdditionalUser() called");
		}
		// Same steps as srpInit2, except that the auth request goes to state.recoveryAuthUrl and
		// success continues in srpCompleteAdditionalUser2; the retry counter is the same shared
		// attemptCount.
		state.session.setUsername(username);
		state.session.setPassword(password);
		state.session.setPrivateA(new BigInteger(256, new SecureRandom()));
		state.session.setPublicA(SrpCalculator.modPowHex(state.session.getPrivateA(), state.session.getGenerator(), state.session.getModulus()));

		//send the auth request
		String httpAuthResponse = client.initRequest(verbose, detail, username, state.session.getClientA(), state.recoveryAuthUrl, logger);
		if (verbose) {
			logger.log("IBKey Core", 2, "httpAuthResponse: " + httpAuthResponse);
		}
		//errors may be returned, check here
		if (state.hasErrorInResponse(httpAuthResponse)) {
			// checking AUTH response
			ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpAuthResponse));
			logger.log("IBKey Core", 4, "(additional) httpAuthResponse: " + httpAuthResponse);
			callback.onError(error);
			state.clearSession();
			return;
		}

		// Same mismatch rule and five-attempt limit as srpInit2, with the recursion back into this
		// method.
		if (!state.session.getHashAlgo().equals(client.getJsonValue(httpAuthResponse, "hash", logger))
				|| !state.session.getModulus().equals(client.getJsonValue(httpAuthResponse, "N", logger))
				|| !state.session.getGenerator().equals(client.getJsonValue(httpAuthResponse, "g", logger))
				|| !state.session.getProtocol().equals(client.getJsonValue(httpAuthResponse, "proto", logger))) {
			//server values differ from the defaults: adopt them and retry
			logger.log("IBKey Core", 2, "server values did not match with defaults, calling srpInit() again for try: " + state.attemptCount);
			state.session.setHashAlgo(client.getJsonValue(httpAuthResponse, "hash", logger));
			state.session.setModulus(client.getJsonValue(httpAuthResponse, "N", logger));
			state.session.setGenerator(client.getJsonValue(httpAuthResponse, "g", logger));
			state.session.setProtocol(client.getJsonValue(httpAuthResponse, "proto", logger));

			state.attemptCount++;
			TimeUnit.SECONDS.sleep(1);
			if (state.attemptCount >= 5) {
				logger.log("IBKey Core", 4, "srpInit() was called too many times. Executing callback.fail()");
				callback.onError(ErrorCode.SRPINIT_LOOP_SAFEGUARD);
				state.clearSession();
				return;
			}

			//make a recursive call
			srpInitAdditionalUser2(verbose, detail, username, password, logger, callback);
			//the retry replaces this attempt
			return;
		}

		logger.log("IBKey Core", 2, "long passwords enabled: " + Boolean.parseBoolean(client.getJsonValue(httpAuthResponse, "lp", logger)));
		// Same 8-character truncation as srpInit2 when long passwords are not enabled.
		if ((!Boolean.parseBoolean(client.getJsonValue(httpAuthResponse, "lp", logger)))) {
			if (state.session.getPassword().length() > 8) {
				state.session.setPassword(state.session.getPassword().substring(0, 8));
			}
		}
		state.session.setServerB(new BigInteger(client.getJsonValue(httpAuthResponse, "B", logger), 16));
		state.session.setSalt(client.getJsonValue(httpAuthResponse, "s", logger));
		srpCompleteAdditionalUser2(verbose, detail, username, logger, callback);
	}

	//Auth Server completeAuth Step
	private void srpComplete2(boolean verbose, boolean detail, String username, IBKeyLogger logger,
			InitCallback callback) throws JSONException {
		// Computes the session key, M1 and the expected M2 from session values, sends M1 and
		// verifies the server's M2, then routes by the number of second-factor types: none goes to
		// isUserEnabled2, one is started at once, several are handed to the callback to choose
		// from.
		if (verbose) {
			logger.log("IBKey Core", 1, "srpComplete() called");
		}
		// The session key is computed first because the expected M2 below is derived from it
		// together with A and M1.
		state.session.setSessionKey(HashUtils.hashSrpInputs(state.session.getUsername(), state.session.getPassword(),
				state.session.getPrivateA().toString(16), state.session.getClientA(), state.session.getSalt(),
				state.session.getModulus(), state.session.getGenerator(), state.session.getServerB().toString(16),
				state.session.getHashAlgo()));
		state.session.setM1(SrpCalculator.generateM1(state.session.getUsername(), state.session.getPassword(),
				state.session.getPrivateA().toString(16), state.session.getClientA(), state.session.getSalt(),
				state.session.getModulus(), state.session.getGenerator(), state.session.getServerB().toString(16),
				state.session.getHashAlgo(), logger));
		state.session.setM2(SrpCalculator.generateM2(state.session.getClientA(), state.session.getSessionKey(),
				state.session.getM1(), state.session.getHashAlgo(), logger));

		// Detailed logging needs both verbose and detail; the username, private value and session
		// key pass through logger.redact, while the salt, A, B and the proofs are logged as they
		// are.
		if (verbose && detail) {
			logger.log("IBKey Core", 2, "SRP username " + logger.redact(state.session.getUsername()));
			logger.log("IBKey Core", 2, "SRP salt " + state.session.getSalt());
			logger.log("IBKey Core", 2, "SRP a " + logger.redact(state.session.getPrivateA().toString(16)));
			logger.log("IBKey Core", 2, "SRP A " + state.session.getClientA());
			logger.log("IBKey Core", 2, "SRP B " + state.session.getServerB().toString(16));
			logger.log("IBKey Core", 2, "SRP K " + logger.redact(state.session.getSessionKey().toString()));
			logger.log("IBKey Core", 2, "SRP M1 " + state.session.getM1().toString(16));
			logger.log("IBKey Core", 2, "SRP M2 Client " + state.session.getM2().toString(16));
		}

		// M1 goes to state.authUrl as lowercase hexadecimal, the form BigInteger.toString(16)
		// produces.
		String httpCompleteAuthResponse = client.completeAuth(verbose, detail, state.session.getM1().toString(16), state.authUrl, logger);

		//errors may be returned, check here
		if (state.hasErrorInResponse(httpCompleteAuthResponse)) {
			// checking COMPLETE response
			ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpCompleteAuthResponse));
			logger.log("IBKey Core", 4, "httpCompleteAuthResponse: " + httpCompleteAuthResponse);
			callback.onError(error);
			state.clearSession();
			return;
		} else if (verbose) {
			logger.log("IBKey Core", 2, "httpCompleteAuthResponse: " + httpCompleteAuthResponse);
		}

		// reached_max_login counts only when present and equal to "true"; it is tested before M2,
		// so a refused further login yields MAX_LOGINS_REACHED rather than a proof error.
		if (client.jsonPropExists(httpCompleteAuthResponse, "reached_max_login", logger) && Boolean.parseBoolean(client.getJsonValue(httpCompleteAuthResponse, "reached_max_login", logger))) {
			//max device login reached
			logger.log("IBKey Core", 4, "Reached max login for " + logger.redact(state.session.getUsername()) + "when attempting to COMPLETEAUTH");
			callback.onError(ErrorCode.MAX_LOGINS_REACHED);
			state.clearSession();
			return;
		} else if (client.jsonPropExists(httpCompleteAuthResponse, "M2", logger) && client.getJsonValue(httpCompleteAuthResponse, "M2", logger).equalsIgnoreCase("null")) {
			//m1 rejected by server
			logger.log("IBKey Core", 4, "Server rejected our M1");
			// The server signals a rejected M1 by sending the literal text null, in any letter
			// case, as M2.
			callback.onError(ErrorCode.M1_REJECTED);
			state.clearSession();
			return;
		}

		String serverM2 = client.getJsonValue(httpCompleteAuthResponse, "M2", logger);
		// verifyServerProof receives the whole reply plus the client's A, session key and M1; the
		// second-factor steps below run only when it returns true.
		if (!SrpCalculator.verifyServerProof(httpCompleteAuthResponse, state.session.getClientA(), state.session.getSessionKey(),
				state.session.getM1(), state.session.getHashAlgo(), logger)) {
			logger.log("IBKey Core", 4, "verifyM2 failed, server and client M2 do not match.");
			logger.log("IBKey Core", 4, "Server M2: " + serverM2);
			logger.log("IBKey Core", 4, "Client M2: " + (state.session.getClientM2()));

			// The session is cleared and no further request is made; the caller learns of the
			// failure only through CLIENT_SERVER_M2_MISMATCH.
			callback.onError(ErrorCode.CLIENT_SERVER_M2_MISMATCH);
			state.clearSession();
		} else {
			logger.log("IBKey Core", 2, "Server M2 verified successfully.");
			//continue on with two factor authentication
			if (client.jsonPropExists(httpCompleteAuthResponse, "sftypes", logger)) {
				//2 factor should be enabled

				//one or multiple types may be enabled, given as a plain value or as an array
				JSONArray enabledDevices;
				// The reply is parsed as a JSONObject here so that sftypes can be handled either
				// as an array or as a single value.
				JSONObject obj = new JSONObject(httpCompleteAuthResponse);
				// A value whose text begins with '[' is read as an array; anything else is wrapped
				// in a one-element array, so "4.1" becomes ["4.1"] and takes the single-device
				// path.
				if (obj.getString("sftypes").charAt(0) == '[') {
					enabledDevices = obj.getJSONArray("sftypes");
				} else {
					enabledDevices = new JSONArray();
					enabledDevices.put(obj.getString("sftypes"));
				}

				// An empty array behaves like a missing sftypes: no challenge is requested and the
				// flow checks whether the user is enabled.
				if (enabledDevices.length() == 0) {
					//no devices enabled, continue on
					isUserEnabled2(verbose, callback, false, false, logger);
				} else if (enabledDevices.length() == 1) {
					//one device enabled
					if (verbose) {
						logger.log("IBKey Core", 2, "sftypes[0]: " + enabledDevices.getString(0));
					}

					//completeAuth2 step for the enabled second factor
					String httpCompleteAuth2Response = client.completeAuthStep1(verbose, enabledDevices.getString(0), state.authUrl, logger);
					if (verbose) {
						logger.log("IBKey Core", 2, "httpCompleteAuth2Response: " + httpCompleteAuth2Response);
					}
					//errors may be returned, check here
					if (state.hasErrorInResponse(httpCompleteAuth2Response)) {
						// checking COMPLETEAUTH response
						ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpCompleteAuth2Response));
						logger.log("IBKey Core", 4, "httpCompleteAuth2Response: " + httpCompleteAuth2Response);
						callback.onError(error);
						state.clearSession();
						return;
					}

					//pass the challenge on
					String challenge = client.getJsonValue(httpCompleteAuth2Response, "challenge", logger);
					// A single type goes straight to the challenge step without
					// onSecondFactorTypes; secondFactorChosen2 reaches the same step when the
					// caller picks from several types.
					verifyTwsChallenge2(verbose, username, challenge, enabledDevices.getString(0), logger, callback);
				} else {
					//multiple devices enabled, callback with these
					logger.log("IBKey Core", 2, "Multiple second factor devices enabled. Calling back with list of enabled devices: " + enabledDevices);
					//also parse the types into a list of enums
					ArrayList<SecondFactorType> sfTypes = new ArrayList<>();
					// Codes are converted with SecondFactorType.fromCode in the order the server
					// listed them; secondFactorChosen2 is the entry point that accepts a chosen
					// code and continues from here.
					for (int i = 0; i < enabledDevices.length(); i++) {
						sfTypes.add(SecondFactorType.fromCode(enabledDevices.getString(i)));
					}

					//success, handles flow with listener interfaces
					logger.log("IBKey Core", 2, "Returning list of multiple second factor types.");

					// The flow ends here without clearing the session, which secondFactorChosen2
					// then continues with state.authUrl and the same HTTP client.
					callback.onSecondFactorTypes(sfTypes);
				}
			} else {
				//no devices enabled, continue on
				isUserEnabled2(verbose, callback, false, false, logger);
			}
		}
	}

	//Auth Server completeAuth Step - additional user flow
	private void srpCompleteAdditionalUser2(boolean verbose, boolean detail, String username, IBKeyLogger logger,
			InitCallback callback) throws JSONException {
		// Mirrors srpComplete2 for an additional user; the proofs are computed the same way, and
		// M1 is also sent to state.authUrl even though the auth request went to recoveryAuthUrl.
		if (verbose) {
			logger.log("IBKey Core", 1, "srpCompleteAdditionalUser() called");
		}
		state.session.setSessionKey(HashUtils.hashSrpInputs(state.session.getUsername(), state.session.getPassword(),
				state.session.getPrivateA().toString(16), state.session.getClientA(), state.session.getSalt(),
				state.session.getModulus(), state.session.getGenerator(), state.session.getServerB().toString(16),
				state.session.getHashAlgo()));
		state.session.setM1(SrpCalculator.generateM1(state.session.getUsername(), state.session.getPassword(),
				state.session.getPrivateA().toString(16), state.session.getClientA(), state.session.getSalt(),
				state.session.getModulus(), state.session.getGenerator(), state.session.getServerB().toString(16),
				state.session.getHashAlgo(), logger));
		state.session.setM2(SrpCalculator.generateM2(state.session.getClientA(), state.session.getSessionKey(),
				state.session.getM1(), state.session.getHashAlgo(), logger));

		if (verbose && detail) {
			logger.log("IBKey Core", 2, "SRP username " + logger.redact(state.session.getUsername()));
			logger.log("IBKey Core", 2, "SRP salt " + state.session.getSalt());
			logger.log("IBKey Core", 2, "SRP a " + logger.redact(state.session.getPrivateA().toString(16)));
			logger.log("IBKey Core", 2, "SRP A " + state.session.getClientA());
			logger.log("IBKey Core", 2, "SRP B " + state.session.getServerB().toString(16));
			logger.log("IBKey Core", 2, "SRP K " + logger.redact(state.session.getSessionKey().toString()));
			logger.log("IBKey Core", 2, "SRP M1 " + state.session.getM1().toString(16));
			logger.log("IBKey Core", 2, "SRP M2 Client " + state.session.getM2().toString(16));
		}

		String httpCompleteAuthResponse = client.completeAuth(verbose, detail, state.session.getM1().toString(16), state.authUrl, logger);

		//errors may be returned, check here
		if (state.hasErrorInResponse(httpCompleteAuthResponse)) {
			// checking COMPLETE response
			ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpCompleteAuthResponse));
			logger.log("IBKey Core", 4, "(additional) httpCompleteAuthResponse: " + httpCompleteAuthResponse);
			callback.onError(error);
			state.clearSession();
			return;
		} else if (verbose) {
			logger.log("IBKey Core", 2, "(additionalUser) httpCompleteAuthResponse: " + httpCompleteAuthResponse);
		}

		if (client.jsonPropExists(httpCompleteAuthResponse, "reached_max_login", logger) && Boolean.parseBoolean(client.getJsonValue(httpCompleteAuthResponse, "reached_max_login", logger))) {
			//max device login reached
			logger.log("IBKey Core", 4, "Reached max login for " + logger.redact(state.session.getUsername()) + "when attempting to COMPLETEAUTH");
			callback.onError(ErrorCode.MAX_LOGINS_REACHED);
			state.clearSession();
			return;
		} else if (client.jsonPropExists(httpCompleteAuthResponse, "M2", logger) && client.getJsonValue(httpCompleteAuthResponse, "M2", logger).equalsIgnoreCase("null")) {
			//m1 rejected by server
			logger.log("IBKey Core", 4, "Server rejected our M1");
			callback.onError(ErrorCode.M1_REJECTED);
			state.clearSession();
			return;
		}

		String serverM2 = client.getJsonValue(httpCompleteAuthResponse, "M2", logger);
		if (!SrpCalculator.verifyServerProof(httpCompleteAuthResponse, state.session.getClientA(), state.session.getSessionKey(),
				state.session.getM1(), state.session.getHashAlgo(), logger)) {
			logger.log("IBKey Core", 4, "verifyM2 failed, server and client M2 do not match.");
			logger.log("IBKey Core", 4, "Server M2: " + serverM2);
			logger.log("IBKey Core", 4, "Client M2: " + (state.session.getClientM2()));

			callback.onError(ErrorCode.CLIENT_SERVER_M2_MISMATCH);
			state.clearSession();
		} else {
			logger.log("IBKey Core", 2, "Server M2 verified successfully.");
			//continue on with two factor authentication
			if (client.jsonPropExists(httpCompleteAuthResponse, "sftypes", logger)) {
				//2 factor should be enabled

				//one or multiple types may be enabled
				JSONObject obj = new JSONObject(httpCompleteAuthResponse);
				// Here sftypes is read directly as an array, unlike srpComplete2 which wraps a
				// plain value; a non-array value makes getJSONArray throw JSONException, which
				// start2 reports as ERROR.
				JSONArray enabledDevices = obj.getJSONArray("sftypes");

				if (enabledDevices.length() == 0) {
					//no devices enabled, continue on
					isUserEnabled2(verbose, callback, false, false, logger);
				} else if (enabledDevices.length() == 1) {
					//one device enabled
					if (verbose) {
						logger.log("IBKey Core", 2, "sftypes[0]: " + enabledDevices.getString(0));
					}

					//completeAuth2 step for the enabled second factor
					String httpCompleteAuth2Response = client.completeAuthStep1(verbose, enabledDevices.getString(0), state.authUrl, logger);
					if (verbose) {
						logger.log("IBKey Core", 2, "(additionalUser) httpCompleteAuth2Response: " + httpCompleteAuth2Response);
					}
					//errors may be returned, check here
					if (state.hasErrorInResponse(httpCompleteAuth2Response)) {
						// checking COMPLETEAUTH response
						ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpCompleteAuth2Response));
						logger.log("IBKey Core", 4, "(additionalUser) httpCompleteAuth2Response: " + httpCompleteAuth2Response);
						callback.onError(error);
						state.clearSession();
						return;
					}

					//pass the challenge on
					String challenge = client.getJsonValue(httpCompleteAuth2Response, "challenge", logger);
					// Both flows share verifyTwsChallenge2, which calls back through the
					// InitCallback given to start2.
					verifyTwsChallenge2(verbose, username, challenge, enabledDevices.getString(0), logger, callback);
				} else {
					//multiple devices enabled, callback with these
					logger.log("IBKey Core", 2, "Multiple second factor devices enabled. Calling back with list of enabled devices: " + enabledDevices);
					//also parse the types into a list of enums
					ArrayList<SecondFactorType> sfTypes = new ArrayList<>();
					for (int i = 0; i < enabledDevices.length(); i++) {
						sfTypes.add(SecondFactorType.fromCode(enabledDevices.getString(i)));
					}

					//success, handles flow with listener interfaces
					logger.log("IBKey Core", 2, "Returning list of multiple second factor types.");

					callback.onSecondFactorTypes(sfTypes);
				}
			} else {
				//no devices enabled, continue on
				isUserEnabled2(verbose, callback, false, false, logger);
			}
		}
	}

	//Auth Server secondFactorTypeReturn Step
	private void verifyTwsChallenge2(boolean verbose, String username, String challenge,
			String sfType, IBKeyLogger logger, InitCallback callback) throws JSONException {
		// Fetches the second-factor configuration, records the type and challenge in requestParams
		// for secondFactor2, and hands the challenge to the callback method for that type;
		// unsupported codes end with UNKNOWN_SECOND_FACTOR_TYPE.
		if (verbose) {
			logger.log("IBKey Core", 1, "secondFactorTypeReturn() called");
		}

		//checking for hasDynamicAuthenticator
		String httpSecondFactorConfigResponse = client.getSecondFactorConfig(verbose, state.mgmtUrl, logger);
		if (verbose) {
			logger.log("IBKey Core", 2, "httpSecondFactorConfigResponse: " + httpSecondFactorConfigResponse);
		}

		//errors may be returned, check here
		if (state.hasErrorInResponse(httpSecondFactorConfigResponse)) {
			// checking SECONDFACTOR response
			ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpSecondFactorConfigResponse));
			logger.log("IBKey Core", 4, "httpSecondFactorConfigResponse: " + httpSecondFactorConfigResponse);
			callback.onError(error);
			state.clearSession();
			return;
		}

		//check the json response for hasDynamicAuthenticator
		String hasDynamicAuthenticator = client.getJsonValue(httpSecondFactorConfigResponse, "HAS_DYNAMIC_AUTHENTICATOR", logger);

		// Stored before the type switch so that secondFactor2 can later see which type was
		// answered and, for type 6, which challenge to sign; on the unknown-type path they are
		// stored too, but clearSession follows.
		state.requestParams.put("sftype", sfType);
		state.requestParams.put("challenge", challenge);

		// Codes are compared case-insensitively as whole strings; "5", "5.1", "5.2a" and "5.2i"
		// share one branch, while each other recognised code has its own.
		if (sfType.equalsIgnoreCase("6")) {
			logger.log("IBKey Core", 2, "Returning hasDynamicAuthenticator (" + hasDynamicAuthenticator + ") for IBTK/Temp");
			callback.onIbtkChallenge(Boolean.parseBoolean(hasDynamicAuthenticator));
		} else if (sfType.equalsIgnoreCase("3")) {
			if (verbose) {
				logger.log("IBKey Core", 2, "bingoImgPrefix: " + state.token);
			}
			if (verbose) {
				logger.log("IBKey Core", 2, "bingoImg challenge: " + challenge);
			}
			// The challenge is split at '?' and only the first two parts are used: for "/img?id=7"
			// the URL becomes token + "/img;jsessionid=" + session id + "?id=7&USER=" + username +
			// "&rand=" + a random double. A challenge without '?' has no split[1], and the
			// resulting exception is reported as ERROR by the caller's catch.
			String[] split = challenge.split("\\?");
			String bingoImgUrl = state.token + split[0] + ";jsessionid=" + client.getSessionId()
					+ "?" + split[1] + "&USER=" + username + "&rand=" + new SecureRandom().nextDouble();
			// The original challenge is passed along with the built URL and the parsed
			// hasDynamicAuthenticator flag.
			callback.onBingoChallenge(Boolean.parseBoolean(hasDynamicAuthenticator), challenge, bingoImgUrl);
		} else if (sfType.equalsIgnoreCase("4.1")) {
			logger.log("IBKey Core", 2, "Returning hasDynamicAuthenticator (" + hasDynamicAuthenticator + ") for SWTK/Alpine/Silver");
			callback.onSwtkChallenge(Boolean.parseBoolean(hasDynamicAuthenticator));
		} else if (sfType.equalsIgnoreCase("5")
				|| sfType.equalsIgnoreCase("5.1")
				|| sfType.equalsIgnoreCase("5.2a")
				|| sfType.equalsIgnoreCase("5.2i")) {
			//other swcr types
			logger.log("IBKey Core", 2, "Type " + sfType + ", returning SWCR challenge: " + challenge);
			// fromCode maps the code to its enum value so the callback can tell the four variants
			// apart.
			SecondFactorType secondFactorType = SecondFactorType.fromCode(sfType);
			callback.onSwcrChallenge(Boolean.parseBoolean(hasDynamicAuthenticator), challenge, secondFactorType);
		} else if (sfType.equalsIgnoreCase("4.2")) {
			logger.log("IBKey Core", 2, "Returning hasDynamicAuthenticator (" + hasDynamicAuthenticator + ") for SMS validation");
			callback.onSmsChallenge(Boolean.parseBoolean(hasDynamicAuthenticator));
		} else {
			//other second factor types are not supported
			callback.onError(ErrorCode.UNKNOWN_SECOND_FACTOR_TYPE);
			// An unsupported type clears the session, so a new attempt has to begin again with
			// initialize2 or start2.
			state.clearSession();
		}
	}

	//Auth Server Account User Actions
	private void isUserEnabled2(boolean verbose, Object callback, boolean is2FA,
			boolean isLocalTwoFactor, IBKeyLogger logger) throws JSONException {
		// callback is typed Object because the initialization flow passes an InitCallback and
		// secondFactor2 passes an AuthCallback; is2FA decides the cast, so a mismatched pair
		// throws ClassCastException.
		if (verbose) {
			logger.log("IBKey Core", 1, "isUserEnabled called with isSecondFactor = " + is2FA);
		}
		String httpUserEnabledResponse = client.isUserEnabled(verbose, state.clientId, state.mgmtUrl, logger);
		if (verbose) {
			logger.log("IBKey Core", 2, "isUserEnabled() response for platform " + state.clientId + ": " + httpUserEnabledResponse);
		}

		//errors may be returned, check the response
		if (state.hasErrorInResponse(httpUserEnabledResponse)) {
			// check response
			if (!is2FA) {
				InitCallback initCallback = (InitCallback) callback;
				ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpUserEnabledResponse));
				logger.log("IBKey Core", 4, "httpUserEnabledResponse: " + httpUserEnabledResponse);
				initCallback.onError(error);
				state.clearSession();
			} else {
				AuthCallback authCallback = (AuthCallback) callback;
				ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpUserEnabledResponse));
				logger.log("IBKey Core", 4, "(secondFactor) httpUserEnabledResponse: " + httpUserEnabledResponse);
				authCallback.onError(error);
				state.clearSession();
			}
		} else {
			// Check if user is allowed
			String userAllowed = client.getJsonValue(httpUserEnabledResponse, "USER_ALLOWED", logger);
			// Only the exact text "0" counts as enabled; a missing value or any other code leads
			// to USER_NOT_ALLOWED.
			if (userAllowed != null && userAllowed.equals("0")) {  // 0 means the user is enabled
				if (verbose) {
					logger.log("IBKey Core", 2, "User is enabled. Calling getCellPhoneData()");
				}
				// isLocalTwoFactor is true only when secondFactor2 passes it, so the callback is
				// then an AuthCallback; it succeeds with a null list instead of fetching phone
				// numbers.
				if (isLocalTwoFactor) {
					((AuthCallback) callback).onSuccess(null);
				} else {
					// fromSecondFactor takes the value of is2FA, so the cast inside
					// getCellPhoneData2 matches the one made here.
					getCellPhoneData2(verbose, callback, is2FA, logger);
				}
			} else {
				logger.log("IBKey Core", 4, "User is not enabled. USER_ALLOWED = " + userAllowed);
				if (!is2FA) {
					((InitCallback) callback).onError(ErrorCode.USER_NOT_ALLOWED);
					state.clearSession();
				} else {
					((AuthCallback) callback).onError(ErrorCode.USER_NOT_ALLOWED);
					state.clearSession();
				}
			}
		}
	}

	//fetches the user's phone numbers
	private void getCellPhoneData2(boolean verbose, Object callback, boolean fromSecondFactor, IBKeyLogger logger) throws JSONException {
		if (verbose) {
			logger.log("IBKey Core", 1, "getCellPhoneData() called");
		}
		// A successful reply is a JSON array starting with '[', so the error test runs only on
		// other replies; an empty reply makes charAt(0) throw, which the caller's catch turns into
		// ERROR.
		String httpCellPhoneResponse = client.getPhoneData(verbose, state.mgmtUrl, logger);
		if (verbose) {
			logger.log("IBKey Core", 2, "getCellPhoneData() response: " + httpCellPhoneResponse);
		}

		//error codes can be returned, check here
		if (httpCellPhoneResponse.charAt(0) != '[' && state.hasErrorInResponse(httpCellPhoneResponse)) {
			logger.log("IBKey Core", 4, "getCellPhoneData() error: " + state.getErrorMessage(httpCellPhoneResponse));
			if (!fromSecondFactor) {
				InitCallback initCallback = (InitCallback) callback;
				ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpCellPhoneResponse));
				logger.log("IBKey Core", 4, "httpCellPhoneResponse: " + httpCellPhoneResponse);
				initCallback.onError(error);
				state.clearSession();
			} else {
				AuthCallback authCallback = (AuthCallback) callback;
				ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpCellPhoneResponse));
				logger.log("IBKey Core", 4, "(secondFactor) httpCellPhoneResponse: " + httpCellPhoneResponse);
				authCallback.onError(error);
				state.clearSession();
			}
		} else {
			//error codes not returned, continue on.
			if (!fromSecondFactor) {
				InitCallback initCallback = (InitCallback) callback;
				// Each element is read with getString and parsed as its own JSON object holding
				// PHONE_NUM, PHONE_TYPE and COUNTRY_CD; PHONE_TYPE must equal a PhoneType constant
				// name exactly, or valueOf throws IllegalArgumentException.
				JSONArray jsonArray = new JSONArray(httpCellPhoneResponse);
				ArrayList<AuthDevice> deviceArr = new ArrayList<>();
				// The length test only decides whether to log; an empty array still calls back
				// with an empty list.
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
						deviceArr.add(new AuthDevice(jsonObject.getString("PHONE_NUM"),
								PhoneType.valueOf(jsonObject.getString("PHONE_TYPE")),
								jsonObject.getString("COUNTRY_CD")));
					}
				} else {
					//no phone numbers for user, continue on
					logger.log("IBKey Core", 2, "No phone numbers listed");
				}

				// Logged and delivered even when the list is empty, so onPhoneNumbers receives a
				// non-null list on this path.
				logger.log("IBKey Core", 2, "No existing second factors, returning phone numbers.");
				//handing off to interface listener so that new methods can continue the flow
				initCallback.onPhoneNumbers(deviceArr);

			} else {
				// The second-factor path builds the same list but delivers it through
				// AuthCallback.onSuccess.
				AuthCallback authCallback = (AuthCallback) callback;
				JSONArray jsonArray = new JSONArray(httpCellPhoneResponse);
				ArrayList<AuthDevice> deviceArr = new ArrayList<>();
				if (jsonArray.length() > 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
						deviceArr.add(new AuthDevice(jsonObject.getString("PHONE_NUM"),
								PhoneType.valueOf(jsonObject.getString("PHONE_TYPE")),
								jsonObject.getString("COUNTRY_CD")));
					}
				} else {
					//no phone numbers for user, continue on
					logger.log("IBKey Core", 2, "No phone numbers listed");
				}

				//handing off to interface listener so that new methods can continue the flow
				authCallback.onSuccess(deviceArr);
			}
		}
	} //end of getCellPhoneData()

	//activation functions

	//checkUUID
	void checkUUID2(boolean verbose, String username, String uuid, String activationCode,
			IBKeyLogger logger, StatusCallback callback) {
		// Entry point for first-user activation after the SRP login: it stops if the UUID check
		// fails, then continues to the keys step with the activation code; any exception in the
		// chain is reported as ERROR with the session cleared.
		try {
			if (verbose) {
				logger.log("IBKey Core", 1, "checkUUID() called");
			}
			PreferenceStore pref = state.preferences;

			// checkUuidChanged has already reported UUID_CHANGED or ERROR to the callback when it
			// returns false.
			if (!checkUuidChanged(verbose, logger, uuid, state, pref, callback)) {
				return;
			}
			logger.log("IBKey Core", 2, "UUID not changed, proceeding to call checkKeys()");
			// activationCode is passed in the position checkKeys2 calls password; a null code
			// skips access-code validation.
			checkKeys2(verbose, username, uuid, activationCode, logger, pref, callback);
		} catch (final Exception e) {
			logger.log("IBKey Core", 4, "activateFinish() hit an exception in execution");
			logger.logException("IBKey Core", "Exception: ", e);
			callback.onError(ErrorCode.ERROR);
			state.clearSession();
		}
	}

	//checkUUID Additional User
	void checkUUIDAdditionalUser2(boolean verbose, String uuid, String username, String password,
			String activationCode, IBKeyLogger logger,
			StorageHelper storageHelper, StatusCallback callback) {
		// Argument order differs from checkUUID2: uuid comes before username here. Besides an
		// unchanged UUID, an additional user also requires the app to be activated already.
		try {
			if (verbose) {
				logger.log("IBKey Core", 1, "checkUUIDAdditionalUser() called");
			}
			PreferenceStore pref = state.preferences;

			// The && short-circuits, so checkActivated runs, and may report APP_NOT_ACTIVATED,
			// only when the UUID is unchanged; each helper reports its own error.
			if (checkUuidChanged(verbose, logger, uuid, state, pref, callback)
					&& checkActivated(verbose, logger, state, storageHelper, callback)) {
				checkKeysAdditionalUser2(verbose, username, uuid, activationCode, logger, pref, callback);
			}
		} catch (final Exception e) {
			logger.log("IBKey Core", 4, "additionalUserFinish() checkUUIDAdditionalUser() hit an exception in execution");
			logger.logException("IBKey Core", "Exception: ", e);
			callback.onError(ErrorCode.ERROR);
			state.clearSession();
		}
	}

	//checkKeys
	private void checkKeys2(boolean verbose, String username, String uuid, String password,
			IBKeyLogger logger, PreferenceStore pref,
			StatusCallback callback) throws UnsupportedEncodingException, InvalidKeyException,
	NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		if (verbose) {
			logger.log("IBKey Core", 1, "checkKeys() called for first user");
		}
		// A null activation code goes straight to fetching OCRA parameters; otherwise the code is
		// validated with the server first.
		if (password == null) {
			validateFirstUser2(verbose, username, uuid, logger, pref, callback);
		} else {
			validate2(verbose, username, uuid, password, logger, pref, callback);
		}
	}

	//checkKeys - Additional User
	private void checkKeysAdditionalUser2(boolean verbose, String username, String uuid,
			String password, IBKeyLogger logger, PreferenceStore pref,
			StatusCallback callback) throws NoSuchAlgorithmException, JSONException {
		if (verbose) {
			logger.log("IBKey Core", 1, "checkKeysAdditionalUser() called");
		}
		StorageHelper storageHelper = state.storageHelper;
		// Stored keys are read with username and uuid; a null result means nothing readable was
		// found and ends with FAILED_TO_READ_DATA.
		JSONObject keys = PhoneAuthUtils.readPhoneKeys(verbose, username, uuid, storageHelper, pref, logger);

		if (keys != null) {
			// ocraKey, serialNo and counter are copied into responseParams because the
			// additional-user OCRA step and the COMPLETE_SETUP_ADD request read them from there.
			state.responseParams.put("ocraKey", keys.get("ocraKey"));
			state.responseParams.put("serialNo", keys.get("serialNo"));
			state.responseParams.put("counter", keys.get("counter"));

			// Same null rule as checkKeys2: a null activation code skips validation.
			if (password == null) {
				startOcraInitializationAdditionalUser2(verbose, username, uuid, logger, pref, storageHelper, callback);
			} else {
				validateAdditionalUser2(verbose, username, uuid, password, logger, pref, storageHelper, callback);
			}
		} else {
			callback.onError(ErrorCode.FAILED_TO_READ_DATA);
			state.clearSession();
		}
	}

	//validate
	private void validate2(boolean verbose, String username, String uuid, String activationCode,
			IBKeyLogger logger, PreferenceStore pref,
			StatusCallback callback) throws UnsupportedEncodingException, InvalidKeyException,
	NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException,
	IllegalBlockSizeException, NoSuchPaddingException, JSONException {
		if (verbose) {
			logger.log("IBKey Core", 1, "validate() called");
		}
		// Sends the activation code to state.mgmtUrl; nothing from a successful reply is used,
		// only the absence of an error matters.
		String acValidationResponse = client.validateAccessCode(verbose, activationCode, state.mgmtUrl, logger);
		if (verbose) {
			logger.log("IBKey Core", 2, "activation code validation response: " + acValidationResponse);
		}

		//error codes can be returned, check here
		if (state.hasErrorInResponse(acValidationResponse)) {
			ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(acValidationResponse));
			logger.log("IBKey Core", 4, "acValidationResponse: " + acValidationResponse);
			// The error reaches the callback before the session is cleared, so the callback runs
			// while the session is still populated.
			callback.onError(error);
			//the session is kept while SMS validation is pending
			if (error != ErrorCode.SE_SMS_NOT_VALIDATED) {
				state.clearSession();
			}
			return;
		}

		//error codes not returned, continue on as first user
		validateFirstUser2(verbose, username, uuid, logger, pref, callback);
	}

	//validate - Additional User
	private void validateAdditionalUser2(boolean verbose, String username, String uuid,
			String activationCode, IBKeyLogger logger, PreferenceStore pref,
			StorageHelper storageHelper, StatusCallback callback) throws NoSuchAlgorithmException, JSONException {
		if (verbose) {
			logger.log("IBKey Core", 1, "validateAdditionalUser() called");
		}
		String acValidationResponse = client.validateAccessCode(verbose, activationCode, state.mgmtUrl, logger);
		if (verbose) {
			logger.log("IBKey Core", 2, "(additional user) activation code validation response: " + acValidationResponse);
		}

		//error codes can be returned, check here
		if (state.hasErrorInResponse(acValidationResponse)) {
			ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(acValidationResponse));
			logger.log("IBKey Core", 4, "(additional) acValidationResponse: " + acValidationResponse);
			// Unlike validate2, every error here clears the session, SE_SMS_NOT_VALIDATED
			// included.
			callback.onError(error);
			state.clearSession();
			return;
		}

		//error codes not returned, continue on as additional user
		startOcraInitializationAdditionalUser2(verbose, username, uuid, logger, pref, storageHelper, callback);
	}

	//OCRA initialization - First User
	private void validateFirstUser2(boolean verbose, String username, String uuid, IBKeyLogger logger,
			PreferenceStore pref, StatusCallback callback) throws UnsupportedEncodingException,
	InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
	BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
	JSONException {
		// Fetches the OCRA parameters from state.mgmtUrl, copies the algorithm, exponent, modulus,
		// hash algorithm and challenge into responseParams, requires a non-empty modulus and
		// exponent, and continues to constructChallengeResponse2.
		if (verbose) {
			logger.log("IBKey Core", 1, "startOcraInitialization() called");
		}
		String ocraInitResponse = client.getParams(verbose, state.mgmtUrl, logger);
		if (verbose) {
			logger.log("IBKey Core", 2, "ocraInitializationResponse: " + ocraInitResponse);
		}

		//error codes can be returned, check here
		if (state.hasErrorInResponse(ocraInitResponse)) {
			ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(ocraInitResponse));
			logger.log("IBKey Core", 4, "ocraInitializationResponse: " + ocraInitResponse);
			callback.onError(error);
			state.clearSession();
			return;
		}

		//error codes not returned, continue on
		JSONObject ocra = state.responseParams;

		// These values go into the shared responseParams, which later becomes the keys object
		// handed to saveKeysAsFirstUser2, so they are saved together with ocraKey and counter.
		ocra.put("algo", client.getJsonValue(ocraInitResponse, "ALGO", logger));
		ocra.put("exponent", client.getJsonValue(ocraInitResponse, "EXPONENT", logger));
		ocra.put("modulus", client.getJsonValue(ocraInitResponse, "MODULUS", logger));
		ocra.put("hashAlgo", client.getJsonValue(ocraInitResponse, "HASH_ALGO", logger));
		// Spaces are removed from the challenge; "12 34 56" is stored as "123456" before it is
		// hashed.
		ocra.put("challenge", client.getJsonValue(ocraInitResponse, "CHALLENGE", logger).replace(" ", ""));
		if (verbose) {
			logger.log("IBKey Core", 2, "ocra.exponent: " + ocra.getString("exponent"));
			logger.log("IBKey Core", 2, "ocra.modulus: " + ocra.getString("modulus"));
		}

		//check for exponent and modulus
		if (ocra.getString("modulus") == null || ocra.getString("modulus").isEmpty()
				|| ocra.getString("exponent") == null || ocra.getString("exponent").isEmpty()) {
			// Modulus and exponent are needed later to RSA-encrypt the UUID and username; an empty
			// value ends the flow here, before any key is derived.
			logger.log("IBKey Core", 4, "Error: modulus or exponent from GET_PARAMS is empty. Returning.");
			callback.onError(ErrorCode.MISSING_MODULUS_OR_EXPONENT);
			state.clearSession();
			return;
		}

		//else continue on to construct the challenge response
		constructChallengeResponse2(verbose, username, uuid, logger, pref, callback);
	}

	//OCRA initialization - Additional User
	private void startOcraInitializationAdditionalUser2(boolean verbose, String username, String uuid,
			IBKeyLogger logger, PreferenceStore pref, StorageHelper storageHelper,
			StatusCallback callback) throws NoSuchAlgorithmException, JSONException {
		// Same parameter fetch and checks as validateFirstUser2, but the following step uses the
		// ocraKey and counter already copied from stored keys instead of deriving new ones.
		if (verbose) {
			logger.log("IBKey Core", 1, "startOcraInitializationAdditionalUser() called");
		}
		String ocraInitResponse = client.getParams(verbose, state.mgmtUrl, logger);
		if (verbose) {
			logger.log("IBKey Core", 2, "(addiitonal user) ocraInitializationResponse: " + ocraInitResponse);
		}

		//error codes can be returned, check here
		if (state.hasErrorInResponse(ocraInitResponse)) {
			ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(ocraInitResponse));
			logger.log("IBKey Core", 4, "(additional) ocraInitializationResponse: " + ocraInitResponse);
			callback.onError(error);
			state.clearSession();
			return;
		}

		//error codes not returned, continue on
		JSONObject ocra = state.responseParams;

		ocra.put("algo", client.getJsonValue(ocraInitResponse, "ALGO", logger));
		ocra.put("exponent", client.getJsonValue(ocraInitResponse, "EXPONENT", logger));
		ocra.put("modulus", client.getJsonValue(ocraInitResponse, "MODULUS", logger));
		ocra.put("hashAlgo", client.getJsonValue(ocraInitResponse, "HASH_ALGO", logger));
		ocra.put("challenge", client.getJsonValue(ocraInitResponse, "CHALLENGE", logger).replace(" ", ""));
		if (verbose) {
			logger.log("IBKey Core", 2, "ocra.exponent: " + ocra.getString("exponent"));
			logger.log("IBKey Core", 2, "ocra.modulus: " + ocra.getString("modulus"));
		}

		//check for exponent and modulus
		if (ocra.getString("modulus") == null || ocra.getString("modulus").isEmpty()
				|| ocra.getString("exponent") == null || ocra.getString("exponent").isEmpty()) {
			logger.log("IBKey Core", 4, "Error: modulus or exponent from GET_PARAMS is empty. Returning.");
			callback.onError(ErrorCode.MISSING_MODULUS_OR_EXPONENT);
			state.clearSession();
			return;
		}

		//else continue on to construct the challenge response
		constructChallengeResponseAdditionalUser2(verbose, username, uuid, logger, pref, storageHelper, callback);
	}

	//construct the challenge response
	private void constructChallengeResponse2(boolean verbose, String username, String uuid,
			IBKeyLogger logger, PreferenceStore pref, StatusCallback callback) throws UnsupportedEncodingException,
	InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException,
	BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
	JSONException {
		// Derives the OCRA key from the SRP session key and the UUID, sets the counter to 1, and
		// computes the OCRA response over the hashed challenge and the hashed username.
		if (verbose) {
			logger.log("IBKey Core", 1, "constructChallengeResponse() called");
		}
		JSONObject ocra = state.responseParams;
		// The challenge goes through hashString and the username through hashStrings with the
		// server's hash algorithm; both results are uppercased.
		String newChallenge = HashUtils.hashString(ocra.getString("challenge")).toUpperCase();
		String hashUsername = HashUtils.hashStrings(ocra.getString("hashAlgo"), new String[]{username}).toUpperCase();
		// Reads the session key that srpComplete2 stored, so this runs only after an SRP exchange
		// on the same state; toByteArray gives two's-complement bytes, which can include a leading
		// zero byte.
		byte hashedSBytes[] = state.session.getSessionKey().toByteArray();
		byte hexToBytesK[] = hashedSBytes;
		// The key is derived in two hashes: first of the session-key bytes, then of that result's
		// text as bytes together with the UUID bytes; getBytes uses the platform default charset
		// for both.
		String hashedSK = HashUtils.hashBytes(ocra.getString("hashAlgo"), new byte[][]{hexToBytesK});
		byte hashedSKBytes[] = (hashedSK).getBytes();
		byte uuidBytes[] = uuid.getBytes();
		ocra.put("ocraKey", HashUtils.hashBytes(ocra.getString("hashAlgo"), new byte[][]{hashedSKBytes, uuidBytes}));
		// A first user starts at counter 1, passed to generateOcra as Integer.toHexString text, so
		// 1 becomes "1" and 26 would become "1a".
		ocra.put("counter", 1);

		// Key material is logged only when both the verbose argument and the static
		// IbKeyClient.verbose are set, and even then through redact.
		if (verbose && IbKeyClient.verbose) {
			logger.log("IBKey Core", 2, "hexToBytesK: " + logger.redact(new String(hexToBytesK)));
			logger.log("IBKey Core", 2, "hashedSK: " + logger.redact(hashedSK));
			logger.log("IBKey Core", 2, "ocraKey: " + logger.redact(ocra.getString("ocraKey")));
		}

		// The suite is the server's algo value; the last two arguments are null in every
		// generateOcra call in this class.
		String ocraResponse = OcraUtils.generateOcra(ocra.getString("algo"), ocra.getString("ocraKey"),
				Integer.toHexString(ocra.getInt("counter")), newChallenge, hashUsername, null, null);
		if (verbose) {
			logger.log("IBKey Core", 2, "Generated OCRA response: " + ocraResponse);
		}

		//next step submits the OCRA response
		sendChallengeResponseAsFirstUser2(verbose, username, uuid, ocraResponse, logger, pref, callback);
	}

	//construct the challenge response - Additional User
	private void constructChallengeResponseAdditionalUser2(boolean verbose, String username,
			String uuid, IBKeyLogger logger, PreferenceStore pref, StorageHelper helper,
			StatusCallback callback) throws NoSuchAlgorithmException, JSONException {
		if (verbose) {
			logger.log("IBKey Core", 1, "constructChallengeResponseAdditionalUser() called");
		}
		// No key derivation here: ocraKey and counter come from responseParams as copied in
		// checkKeysAdditionalUser2, while algo, hashAlgo and challenge come from the fresh
		// parameter fetch.
		JSONObject ocra = state.responseParams;
		String newChallenge = HashUtils.hashString(ocra.getString("challenge")).toUpperCase();
		String hashUsername = HashUtils.hashStrings(ocra.getString("hashAlgo"), new String[]{username}).toUpperCase();
		String ocraResponse = OcraUtils.generateOcra(
				ocra.getString("algo"),
				ocra.getString("ocraKey"),
				Integer.toHexString(ocra.getInt("counter")),
				newChallenge,
				hashUsername,
				null,
				null);
		if (verbose) {
			logger.log("IBKey Core", 2, "Generated OCRA response: " + ocraResponse);
		}

		//next step submits the OCRA response
		sendChallengeResponseAsAdditionalUser2(verbose, username, uuid, ocraResponse, logger, pref, helper, callback);
	}

	//submit the OCRA response
	private void sendChallengeResponseAsFirstUser2(boolean verbose, String username, String uuid,
			String response, IBKeyLogger logger, PreferenceStore pref,
			StatusCallback callback) throws UnsupportedEncodingException, InvalidKeyException,
			NoSuchAlgorithmException, InvalidKeySpecException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
			JSONException {
		if (verbose) {
			logger.log("IBKey Core", 1, "sendChallengeResponseAsFirstUser()");
		}
		StorageHelper storageHelper = state.storageHelper;
		JSONObject ocra = state.responseParams;
		//encrypt uuid and username with the modulus and exponent
		String encryptedUUID = SrpCalculator.rsaEncrypt(uuid, new BigInteger(ocra.getString("modulus"), 16), new BigInteger(ocra.getString("exponent"), 16));
		// Modulus and exponent are hex strings parsed with radix 16, and the UUID and username are
		// each encrypted separately under the same public key.
		String encryptedUsername = SrpCalculator.rsaEncrypt(username, new BigInteger(ocra.getString("modulus"), 16), new BigInteger(ocra.getString("exponent"), 16));

		// Besides the OCRA response and the encrypted identifiers, the request carries client,
		// app, user agent and platform details from state.
		String httpChallengeResponse = client.completeSetup(verbose, response, encryptedUsername,
				encryptedUUID, state.clientId, state.appVersion, state.appId, state.userAgent, state.platform,
				state.mgmtUrl, logger);
		if (verbose) {
			logger.log("IBKey Core", 2, "sendChallengeResponseAsFirstUser() response: " + httpChallengeResponse);
		}

		//error codes can be returned, check here
		if (state.hasErrorInResponse(httpChallengeResponse)) {
			// checking CR response
			ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpChallengeResponse));
			logger.log("IBKey Core", 4, "httpChallengeResponse: " + httpChallengeResponse);
			callback.onError(error);
			//the session is kept while SMS validation is pending
			if (error != ErrorCode.SE_SMS_NOT_VALIDATED) {
				state.clearSession();
			}
			return;
		}

		//Server returns error codes, and results of checking activation.
		if (Boolean.parseBoolean(client.getJsonValue(httpChallengeResponse, "RESULT", logger))
				&& !Boolean.parseBoolean(client.getJsonValue(httpChallengeResponse, "ACTIVATION_RESULT", logger))) {
			//activation failed, quit
			logger.log("IBKey Core", 3, "sendChallengeResponse() could not activate, try again later");
			logger.log("IBKey Core", 4, "httpChallengeResponse: " + httpChallengeResponse);

			// RESULT true with ACTIVATION_RESULT false gives ACTIVATION_FAILED; RESULT false,
			// whatever ACTIVATION_RESULT says, gives ACTIVATION_FAILED_OCRA below; only both true
			// continues.
			callback.onError(ErrorCode.ACTIVATION_FAILED);
			state.clearSession();
			return;
		} else if (!Boolean.parseBoolean(client.getJsonValue(httpChallengeResponse, "RESULT", logger))) {
			//calculation failed, quit
			logger.log("IBKey Core", 3, "sendChallengeResponse() calculation failed");
			logger.log("IBKey Core", 4, "httpChallengeResponse: " + httpChallengeResponse);

			callback.onError(ErrorCode.ACTIVATION_FAILED_OCRA);
			state.clearSession();
			return;
		}

		//error codes not returned, next call is saveKeysAsFirstUser()
		ocra.put("activation_result", client.getJsonValue(httpChallengeResponse, "ACTIVATION_RESULT", logger));
		ocra.put("RESULT", client.getJsonValue(httpChallengeResponse, "RESULT", logger));
		ocra.put("serialNo", client.getJsonValue(httpChallengeResponse, "SERIAL_NO", logger));
		saveKeysAsFirstUser2(verbose, username, uuid, ocra, logger, storageHelper, pref, callback);
	}

	//submit the OCRA response - Additional User
	private void sendChallengeResponseAsAdditionalUser2(boolean verbose, String username, String uuid,
			String response, IBKeyLogger logger, PreferenceStore pref,
			StorageHelper storageHelper, StatusCallback callback) throws JSONException {
		if (verbose) {
			logger.log("IBKey Core", 1, "sendChallengeResponseAsAdditionalUser() called");
		}
		JSONObject ocra = state.responseParams;
		// Sends the OCRA response with the serial number taken from stored keys; the second flag
		// passed is the static IbKeyClient.verbose.
		String httpAddResponse = client.completeSetupAdd(verbose, IbKeyClient.verbose, response, ocra.getString("serialNo"), state.mgmtUrl, logger);

		if (verbose) {
			logger.log("IBKey Core", 2, "sendChallengeResponseAsAdditionalUser() COMPLETE_SETUP_ADD response: " + httpAddResponse);
		}

		//error codes can be returned, check here
		if (state.hasErrorInResponse(httpAddResponse)) {
			// checking CR response
			ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpAddResponse));
			logger.log("IBKey Core", 4, "httpAddResponse: " + httpAddResponse);
			callback.onError(error);
			state.clearSession();
			return;
		} else {
			//error codes not returned, store the results
			ocra.put("activation_result", client.getJsonValue(httpAddResponse, "ACTIVATION_RESULT", logger));
			ocra.put("RESULT", client.getJsonValue(httpAddResponse, "RESULT", logger));

			//Server returns error codes, and results of checking activation.

			if (Boolean.parseBoolean(ocra.getString("RESULT")) && !Boolean.parseBoolean(ocra.getString("activation_result"))) {
				//activation failed, quit
				logger.log("IBKey Core", 3, "sendChallengeResponse() could not activate, try again later");
				// Same outcome table as the first-user path: RESULT true with activation_result
				// false is ACTIVATION_FAILED, and RESULT false is ACTIVATION_FAILED_OCRA.
				callback.onError(ErrorCode.ACTIVATION_FAILED);
				state.clearSession();
				return;
			} else if (!Boolean.parseBoolean(ocra.getString("RESULT"))) {
				//calculation failed, quit
				logger.log("IBKey Core", 3, "sendChallengeResponse() calculation failed");
				callback.onError(ErrorCode.ACTIVATION_FAILED_OCRA);
				state.clearSession();
				return;
			}

			//next call is saveKeysAsAdditionalUser()
			saveKeysAsAdditionalUser2(verbose, username, uuid, ocra, logger, pref, storageHelper, callback);
		}
	}

	//save the keys
	void saveKeysAsFirstUser2(boolean verbose, String cookie, String uuid, JSONObject keys,
			IBKeyLogger logger, StorageHelper storage, PreferenceStore pref, StatusCallback callback) {
		// cookie receives the username from sendChallengeResponseAsFirstUser2 and keys is the full
		// responseParams object; both go to savePhoneKeys with the UUID.
		if (verbose) {
			logger.log("IBKey Core", 1, "saveKeysAsFirstUser() called");
		}
		boolean result = PhoneAuthUtils.savePhoneKeys(verbose, cookie, uuid, keys, storage, pref, logger);

		// Only after the keys are saved is IBK_APP_ACTIVATED set to "true" and the hashed UUID
		// stored.
		if (result) {
			//flag as activated
			pref.putString("IBK_APP_ACTIVATED", "true");
			//save the hashed UUID
			try {
				// The flag is already written when this runs, so an exception here reports ERROR
				// with IBK_APP_ACTIVATED left set; neither failure path in this method clears the
				// session.
				PhoneAuthUtils.saveHashedUuid(verbose, uuid, pref, logger);
			} catch (final Exception e) {
				logger.log("IBKey Core", 4, "phoneAuthSaveHUUID() hit an exception in execution");
				logger.logException("IBKey Core", "Exception: ", e);
				callback.onError(ErrorCode.ERROR);
				return;
			}

			logger.log("IBKey Core", 2, "Activation keys saved. Activation succesful.");

			//success
			callback.onComplete(true);
		} else {
			//saving did not succeed
			callback.onError(ErrorCode.FAILED_TO_SAVE_DATA);
		}
	}

	//save the keys - Additional User
	void saveKeysAsAdditionalUser2(boolean verbose, String cookie, String uuid, JSONObject keys,
			IBKeyLogger logger, PreferenceStore pref, StorageHelper storage, StatusCallback callback) {
		if (verbose) {
			logger.log("IBKey Core", 1, "saveKeysAsAdditionalUser() called");
		}
		// An additional user's keys are saved without touching IBK_APP_ACTIVATED or the hashed
		// UUID.
		boolean result = PhoneAuthUtils.savePhoneKeys(verbose, cookie, uuid, keys, storage, pref, logger);

		if (result) {
			logger.log("IBKey Core", 2, "Additional user's keys saved. Add user successful.");

			//success
			callback.onComplete(true);

		} else {
			//saving did not succeed
			callback.onError(ErrorCode.FAILED_TO_SAVE_DATA);
		}
	}

	//it is provided multiple second factor types, choses this and continues on with 2FA
	void secondFactorChosen2(boolean verbose, boolean detail, String username, String chosen,
			IBKeyLogger logger, InitCallback callback) {
		// Resumes the initialization flow after onSecondFactorTypes: runs the completeAuth step
		// for the chosen code at state.authUrl and passes the returned challenge to
		// verifyTwsChallenge2; exceptions end as ERROR with the session cleared.
		try {
			if (verbose) {
				logger.log("IBKey Core", 1, "secondFactorChosen() called");
			}
			//completeAuth2 step for the chosen second factor
			String httpCompleteAuth2Response = client.completeAuthStep1(verbose, chosen, state.authUrl, logger);
			if (verbose) {
				logger.log("IBKey Core", 2, "httpCompleteAuth2Response: " + httpCompleteAuth2Response);
			}
			//errors may be returned, check here
			if (state.hasErrorInResponse(httpCompleteAuth2Response)) {
				// checking COMPLETEAUTH response
				ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpCompleteAuth2Response));
				logger.log("IBKey Core", 4, "httpCompleteAuth2Response: " + httpCompleteAuth2Response);
				callback.onError(error);
				state.clearSession();
				return;
			}

			//pass the challenge on
			String challenge = client.getJsonValue(httpCompleteAuth2Response, "challenge", logger);
			// chosen is used verbatim as the type code, so it has to be one of the codes
			// verifyTwsChallenge2 recognises, such as "4.2"; anything else ends with
			// UNKNOWN_SECOND_FACTOR_TYPE.
			verifyTwsChallenge2(verbose, username, challenge, chosen, logger, callback);
		} catch (final Exception e) {
			logger.log("IBKey Core", 4, "secondFactorChosen() hit an exception in execution");
			logger.logException("IBKey Core", "Exception: ", e);
			callback.onError(ErrorCode.ERROR);
			state.clearSession();
		}
	}

	//Auth Server secondFactor Step
	void secondFactor2(boolean verbose, boolean detail, String username, String challengeResponse,
			String hashUsernameSha1, boolean isLocalTwoFactor, IBKeyLogger logger,
			AuthCallback callback) {
		// Answers the challenge stored by verifyTwsChallenge2: requestParams must already hold
		// sftype and challenge, or get and getString throw JSONException and the flow reports
		// ERROR.
		if (verbose) {
			logger.log("IBKey Core", 1, "secondFactor() called");
		}

		try {
			// The caller's response is uppercased first, so a lowercase answer is sent, or signed,
			// in uppercase.
			state.requestParams.put("challengeResponse", challengeResponse.toUpperCase());
			//calculate the IBTK response
			if (state.requestParams.get("sftype").equals("6")) {
				if (verbose) {
					logger.log("IBKey Core", 2, "IBTK challenge: " + state.requestParams.getString("challenge")
					.replaceAll(" ", "") + ", IBTK response: " + state.requestParams.getString("challengeResponse"));
				}
				// For type 6 the answer is not sent as given: the space-free challenge and the
				// uppercased response go through CryptoUtils.computeSignature, and the signature
				// replaces challengeResponse.
				String calculatedSig = CryptoUtils.computeSignature(state.requestParams.getString("challenge").replaceAll(" ", ""),
						state.requestParams.getString("challengeResponse"));

				state.requestParams.put("challengeResponse", calculatedSig);
				if (verbose) {
					logger.log("IBKey Core", 2, "IBTK calculated challengeResponse: " + state.requestParams.get("challengeResponse"));
				}
			}

			// hashUsernameSha1 is passed through unchanged; this method neither computes nor
			// checks it.
			String httpCompleteTwoFactResponse = client.completeTwoFactor(verbose, detail, username,
					state.requestParams.getString("challengeResponse"), hashUsernameSha1,
					state.authUrl, logger);
			if (verbose) {
				logger.log("IBKey Core", 2, "httpCompleteTwoFactResponse: " + httpCompleteTwoFactResponse);
			}

			//errors may be returned, check here
			if (state.hasErrorInResponse(httpCompleteTwoFactResponse)) {
				// checking COMPLETEAUTH response
				ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpCompleteTwoFactResponse));
				logger.log("IBKey Core", 4, "httpCompleteTwoFactResponse: " + httpCompleteTwoFactResponse);
				// Server errors and a false auth_res are reported without clearing the session,
				// leaving the stored type and challenge in requestParams; only an exception clears
				// it.
				callback.onError(error);
			} else if (!Boolean.parseBoolean(client.getJsonValue(httpCompleteTwoFactResponse, "auth_res", logger))) {
				//invalid response, auth failed
				logger.log("IBKey Core", 4, "Challenge response is invalid, auth_res is false. Error: " + client.getJsonValue(httpCompleteTwoFactResponse, "error", logger));
				// auth_res must be the text true in any case; anything else, absent included, is
				// SECOND_FACTOR_AUTH_FAILED.
				callback.onError(ErrorCode.SECOND_FACTOR_AUTH_FAILED);
			} else {
				//success
				if (verbose) {
					logger.log("IBKey Core", 2, "Challenge response is valid. Calling isUserEnabled()");
				}
				//check if the user is enabled
				isUserEnabled2(verbose, callback, true, isLocalTwoFactor, logger);
			}
		} catch (final Exception e) {
			logger.log("IBKey Core", 4, "secondFactor() hit an exception in execution");
			logger.logException("IBKey Core", "Exception: ", e);
			callback.onError(ErrorCode.ERROR);
			state.clearSession();
		}
	}

	//Auth Server sendCellPhoneData Step
	void sendCellPhoneData2(boolean verbose, String phoneNumber, PhoneType phoneType,
			String countryCode, IBKeyLogger logger, StringCallback callback) {
		// Registers one phone number with the management server and returns the server's verdict
		// and formatted number through StringCallback.onResult; failures clear the session.
		try {
			if (verbose) {
				logger.log("IBKey Core", 1, "sendCellPhoneData() called");
			}

			// Every '+' becomes %2B, its percent-encoded form, so "+4412345" is sent as
			// "%2B4412345" and form decoding does not turn the plus sign into a space.
			String replacePlusCC = phoneNumber.replace("+", "%2B");
			// phoneType.name() sends the enum constant's exact name, the same form
			// getCellPhoneData2 reads back with PhoneType.valueOf.
			String httpSetPhoneDataResponse = client.setPhoneData(verbose, replacePlusCC, phoneType.name(),
					countryCode, state.mgmtUrl, logger);
			if (verbose) {
				logger.log("IBKey Core", 2, "sendCellPhoneData() response: " + httpSetPhoneDataResponse);
			}
			//errors may be returned, check here
			if (state.hasErrorInResponse(httpSetPhoneDataResponse)) {
				ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpSetPhoneDataResponse));
				logger.log("IBKey Core", 4, "httpSetPhoneDataResponse: " + httpSetPhoneDataResponse);
				callback.onError(error);
				state.clearSession();
			} else if (!Boolean.parseBoolean(client.getJsonValue(httpSetPhoneDataResponse, "SET_PHONE_DATA", logger))) {
				//invalid response, phone data not set
				logger.log("IBKey Core", 4, "httpSetPhoneDataResponse is invalid. " +
						"Failed to send cell phone data.");
				callback.onError(ErrorCode.PHONE_DATA_NOT_SET);
				state.clearSession();
			} else {
				logger.log("IBKey Core", 2, "sendCellPhoneData() succeeded for phone number: " + replacePlusCC);
				//success
				boolean phoneDataSet = Boolean.parseBoolean(client.getJsonValue(httpSetPhoneDataResponse, "SET_PHONE_DATA", logger));
				boolean isValidPhone = Boolean.parseBoolean(client.getJsonValue(httpSetPhoneDataResponse, "IS_VALID_PHONE", logger));
				String formattedNumber = client.getJsonValue(httpSetPhoneDataResponse, "FORMATTED_NUMBER", logger);

				callback.onResult(phoneDataSet, isValidPhone, formattedNumber);
			}
		} catch (final Exception e) {
			logger.log("IBKey Core", 4, "sendCellPhoneData() hit an exception in execution");
			logger.logException("IBKey Core", "Exception: ", e);
			callback.onError(ErrorCode.ERROR);
			state.clearSession();
		}
	}

	//verifyChallenge
	boolean verifyChallenge2(boolean verbose, String challenge, String verifier, String cookie, IBKeyLogger logger) {
		// Checks a challenge against a verifier, with the UUID first hashed by SHA-1, and reports
		// only through its return value.
		if (verbose) {
			logger.log("IBKey Core", 2, "Using verifier " + verifier + " to verify challenge: " + challenge);
		}
		// Starts false, so any exception, which is logged and clears the session, makes the method
		// return false.
		boolean success = false;

		try {
			success = PhoneAuthUtils.verifyTwsChallenge(verbose, challenge, IBKeyStoreUtils.hashForAlgorithm("SHA-1", cookie), verifier, logger);
		} catch (final Exception e) {
			logger.log("IBKey Core", 4, "verifyChallenge() hit an exception in execution");
			logger.logException("IBKey Core", "Exception: ", e);
			state.clearSession();
		}
		return success;
	}

	//generate
	void generate2(boolean verbose, boolean detail, String PIN, String challenge, String verifier,
			String cookie, IBKeyLogger logger, PreferenceStore pref, StorageHelper storage,
			ActivateCallback callback) {
		// Produces an OCRA response on an activated device: strips and hashes the challenge,
		// checks the UUID and activation, optionally verifies the challenge, reads the keys with
		// the PIN, computes the response and saves the keys again before delivering it.
		try {
			if (verbose) {
				logger.log("IBKey Core", 1, "generate() called");
			}
			logger.log("IBKey Core", 2, "UUID given: " + cookie);

			// Spaces are removed once here, and the same text is used both for the optional
			// verification and, hashed, as the OCRA question.
			String currChallenge = challenge.replaceAll(" ", "");
			//hash the challenge
			String hashedChallenge = HashUtils.hashString(currChallenge).toUpperCase();

			//check the UUID
			if (!checkUuidChanged(verbose, logger, cookie, state, pref, callback)) {
				return;
			}
			//checkActivated
			if (!checkActivated(verbose, logger, state, storage, callback)) {
				return;
			}

			// A null or empty verifier skips verification; otherwise a failed check stops with
			// COULD_NOT_VERIFY_CHALLENGE before any key is read.
			if (verifier != null && !verifier.isEmpty()) {
				if (verbose) {
					logger.log("IBKey Core", 2, "Using verifier to verify test OCRA");
				}
				if (!PhoneAuthUtils.verifyTwsChallenge(verbose, currChallenge, IBKeyStoreUtils.hashForAlgorithm("SHA-1", cookie), verifier, logger)) {
					logger.log("IBKey Core", 4, "Test OCRA challenge could not be verified.");
					callback.onError(ErrorCode.COULD_NOT_VERIFY_CHALLENGE);
					state.clearSession();
					return;
				}
				logger.log("IBKey Core", 2, "Successfully verified server's test OCRA challenge");
			}

			// Keys are opened with the PIN and the UUID; a null result means they could not be
			// read.
			JSONObject serviceData = PhoneAuthUtils.readPhoneKeys(verbose, PIN, cookie, storage, pref, logger);
			if (serviceData != null) {
				//retrieved available service data
				String hashPIN = HashUtils.hashStrings("SHA-1", new String[]{PIN}).toUpperCase();
				// The suite is fixed here rather than taken from the stored algo, the PIN enters
				// as its uppercase SHA-1 hash, and the stored counter is passed in hexadecimal.
				String ocraResponse = OcraUtils.generateOcra("OCRA-1:HOTP-SHA1-8:C-QN06-PSHA1", serviceData.getString("ocraKey"),
						Integer.toHexString(serviceData.getInt("counter")), hashedChallenge, hashPIN, null, null);

				// The response is delivered only if the keys are saved again; on a save failure
				// the computed response is dropped and FAILED_TO_SAVE_DATA is reported.
				if (PhoneAuthUtils.savePhoneKeys(verbose, PIN, cookie, serviceData, storage, pref, logger)) {
					//resaved to update the counter
					try {
						logger.log("IBKey Core", 2, "Resaved keys to update counter.");

						logger.log("IBKey Core", 2, "Successfully generated response to challenge " + currChallenge);

						//success, handles flow with listener interfaces
						callback.onResponse(ocraResponse);
					} catch (final Exception e) {
						logger.log("IBKey Core", 4, "generate()'s inner function hit an exception in execution");
						logger.logException("IBKey Core", "Exception: ", e);
						callback.onError(ErrorCode.FAILED_TO_SAVE_DATA);
						state.clearSession();
					}
				} else {
					logger.log("IBKey Core", 2, "PhoneAuthUtils.phoneAuthSaveKeys failed");
					//saving did not succeed
					callback.onError(ErrorCode.FAILED_TO_SAVE_DATA);
					state.clearSession();
				}
			} else {
				//in detail mode a random number is returned instead of an error
				if (detail) {
					// randomNumber gives an eight-digit string, so in detail mode the caller
					// receives a value shaped like a real response; the session is cleared in both
					// branches.
					callback.onResponse(randomNumber());
				} else {
					callback.onError(ErrorCode.FAILED_TO_READ_DATA);
				}
				state.clearSession();
			}
		} catch (final Exception e) {
			logger.log("IBKey Core", 4, "generate() hit an exception in execution");
			logger.logException("IBKey Core", "Exception: ", e);
			callback.onError(ErrorCode.ERROR);
			state.clearSession();
		}
	}

	//migrate
	void migrate2(boolean verbose, String username, String challengeResponse, String prevCookie,
			String cookie, IBKeyLogger logger, PreferenceStore pref, StorageHelper storage,
			ListCallback callback) {
		// Imports keys from migration data: the UUID must be unchanged and equal to prevCookie,
		// the decrypted object must hold Serial, K and Counter, and Serial and Counter must be
		// numeric; the keys are then saved, the app flagged activated, the hashed UUID stored and
		// the migration reported to the server.
		try {
			if (verbose) {
				logger.log("IBKey Core", 1, "migrate() called");
			}

			//check the UUID
			if (!checkUuidChanged(verbose, logger, cookie, state, pref, callback)) {
				return;
			}

			//check if UUID remains the same from first round
			if (!cookie.equals(prevCookie)) {
				// A UUID different from prevCookie is reported as UUID_CHANGED without clearing
				// the session.
				callback.onError(ErrorCode.UUID_CHANGED);
			} else {
				// Decryption uses username, challengeResponse and prevCookie; a null result means
				// the data could not be decrypted.
				JSONObject jsonObject = PhoneAuthUtils.decryptMigrationData(verbose, username,
						challengeResponse, prevCookie, pref, logger);

				if (jsonObject != null) {
					//retrieved service data
					if (!jsonObject.has("Serial") || (!jsonObject.has("K") || !jsonObject.has("Counter"))) {
						logger.log("IBKey Core", 4, "The decrypted migration data is missing either Serial, K, or Counter.");
						callback.onError(ErrorCode.FAILED_TO_READ_DATA);
						state.clearSession();
					} else {
						String serial = jsonObject.getString("Serial");
						String ocraKey = jsonObject.getString("K");
						String counter = jsonObject.getString("Counter");
						if (simulateBrokenSerial) {
							logger.log("IBKey Core", 4, "simulating broken SerialNumber");
							serial = "null";
						}
						// The pattern accepts an optional minus sign, digits and an optional
						// fractional part: "12345" and "-3.5" pass, while "null", "1e5" and ""
						// fail.
						if (!serial.matches("-?\\d+(\\.\\d+)?")) {
							logger.log("IBKey Core", 4, "the serial number from standalone IB Key is not a number: " + serial);
							callback.onError(ErrorCode.ERROR);
							state.clearSession();
						} else if (!counter.matches("-?\\d+(\\.\\d+)?")) {
							logger.log("IBKey Core", 4, "the counter from standalone IB Key is not a number: " + counter);
							callback.onError(ErrorCode.ERROR);
							state.clearSession();
						} else {
							//construct saved object
							JSONObject serviceData = new JSONObject();
							// Stored under the field names the other flows read, serialNo, ocraKey
							// and counter, with counter kept as the decrypted text.
							serviceData.put("serialNo", serial);
							serviceData.put("ocraKey", ocraKey);
							serviceData.put("counter", counter);

							// challengeResponse is the value the keys are saved with, in the
							// argument position where generate2 passes the PIN.
							if (PhoneAuthUtils.savePhoneKeys(verbose, challengeResponse, cookie, serviceData, storage, pref, logger)) {
								//continue
								logger.log("IBKey Core", 2, "Successfully saved migration data. Reporting to server now.");
								//flag as activated
								pref.putString("IBK_APP_ACTIVATED", "true");
								//save the hashed UUID
								try {
									PhoneAuthUtils.saveHashedUuid(verbose, cookie, pref, logger);
								} catch (final Exception e) {
									logger.log("IBKey Core", 4, "phoneAuthSaveHUUID() hit an exception in execution");
									logger.logException("IBKey Core", "Exception: ", e);
									// As in saveKeysAsFirstUser2, IBK_APP_ACTIVATED is already set
									// when this error is reported, and the server report is
									// skipped.
									callback.onError(ErrorCode.ERROR);
									return;
								}

								//report the migration to the server
								new BaseAuthenticationHandler(state).reportToServer3(verbose, challengeResponse, cookie, callback);
							} else {
								logger.log("IBKey Core", 4, "Failed to save migration data as our own.");
								//saving did not succeed
								callback.onError(ErrorCode.FAILED_TO_SAVE_DATA);
								state.clearSession();
							}
						}
					}
				} else {
					logger.log("IBKey Core", 4, "Could not decrypt migration data with input PIN and UUID.");
					callback.onError(ErrorCode.FAILED_TO_READ_DATA);
					state.clearSession();
				}
			}
		} catch (final Exception e) {
			logger.log("IBKey Core", 4, "migrate() hit an exception in execution");
			logger.logException("IBKey Core", "Exception: ", e);
			callback.onError(ErrorCode.ERROR);
			state.clearSession();
		}
	}

	/**
	 * Fetches help text: runs an INIT with the CUSTOM_HELP action and the same PROD backup rule as
	 * initialize2, then requests custom help with the SHA-1 hash of the username and, when stored
	 * keys can be read, their serial number; the RESULT string goes to onString.
	 */
	void getCustomHelp(boolean verbose, String cookie, Environment environment, String username, String cookie2, IBKeyLogger logger, PreferenceStore pref, StorageHelper storage, StringCallback2 listener)  {

		try {
			//make sure user has given the server to communicate
			if (environment == null) {
				logger.log("IBKey Core", 4, "getContactInfo(): No Server Environment.");
				listener.onError(ErrorCode.NO_SERVER_ENVIRONMENT);
				state.clearSession();
				return;
			}

			if (!checkNetwork(logger, listener)) {
				return;
			}

			//receiving string with all the information that goes with this next step
			String httpInitResponse = client.initByEnvironment(verbose, "CUSTOM_HELP", environment, logger);
			if (verbose) {
				logger.log("IBKey Core", 2, "httpInitResponse: " + httpInitResponse);
			}
			if (state.hasErrorInResponse(httpInitResponse) || (httpInitResponse == null || httpInitResponse.isEmpty())) {
				if(environment == Environment.PROD) {
					logger.log("IBKey Core", 2, "Received an error, but attempting to use backup URL since this is production.");

					String customBackupUrl = logger.getStoredPreference("PROD_BACKUP_URL");
					if (customBackupUrl == null || customBackupUrl.isEmpty()) {
						httpInitResponse = client.initSession(verbose, "CUSTOM_HELP", "https://cdcdyn.tradeportal.example/sso/AuthenticatorMgr", logger);
						logger.log("IBKey Core", 2, "Reverted to hardcoded backup URL. Note: Server may still have an error.");
					} else {
						httpInitResponse = client.initSession(verbose, "CUSTOM_HELP", customBackupUrl, logger);
						logger.log("IBKey Core", 2, "Reverted to backup URL in StoredPreferences. Note: Server may still have an error.");
					}
				}
			}

			if (state.hasErrorInResponse(httpInitResponse)) {
				// checking INIT response
				ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpInitResponse));
				logger.log("IBKey Core", 4, "httpInitResponse: " + httpInitResponse);
				listener.onError(error);
				state.clearSession();
				return;
			}
			else if (!Boolean.parseBoolean(client.getJsonValue(httpInitResponse, "VALID_VERSION", logger))) {
				// checking version
				logger.log("IBKey Core", 4, "initialize(): Server reported an invalid version.");
				listener.onError(ErrorCode.SERVER_INVALID_VERSION);
				state.clearSession();
				return;
			}

			// Unlike initialize2, token and attemptCount are not touched; only the server
			// configuration is parsed before the help request to state.mgmtUrl.
			state.parseServerConfig(httpInitResponse);

			//extra step to allow us to get service data
			String serialNo = null;
			// serialNo stays null unless the keys are read; all three branches make the same
			// request, differing only in that serial number.
			String httpCustomHelpResponse;
			if (cookie != null) {
				// cookie and username fill the second and third arguments of readPhoneKeys; a null
				// result only falls back to the generic request.
				JSONObject serviceData = PhoneAuthUtils.readPhoneKeys(verbose, cookie, username, storage, pref, logger);
				if (serviceData != null) {
					//retrieved available service data
					serialNo = serviceData.getString("serialNo");
					httpCustomHelpResponse = client.getCustomHelp(verbose, IbKeyClient.verbose, IBKeyStoreUtils.hashForAlgorithm("SHA-1", username), serialNo, null, cookie2, state.mgmtUrl, logger);
				} else {
					//fail to get service data, simply use the generic case
					logger.log("IBKey Core", 3, "Failed to read data with PIN. Defaulting to generic help.");
					httpCustomHelpResponse = client.getCustomHelp(verbose, IbKeyClient.verbose, IBKeyStoreUtils.hashForAlgorithm("SHA-1", username), serialNo, null, cookie2, state.mgmtUrl, logger);
				}
			} else {
				//else get the generic case
				httpCustomHelpResponse = client.getCustomHelp(verbose, IbKeyClient.verbose, IBKeyStoreUtils.hashForAlgorithm("SHA-1", username), serialNo, null, cookie2, state.mgmtUrl, logger);
			}

			if (verbose) {
				logger.log("IBKey Core", 2, "httpCustomHelpResponse: " + httpCustomHelpResponse);
			}

			//error codes can be returned, check here
			if (state.hasErrorInResponse(httpCustomHelpResponse)) {
				ErrorCode error = IbKeyClient.parseErrorCode(state.getErrorMessage(httpCustomHelpResponse));
				logger.log("IBKey Core", 4, "httpCustomHelpResponse: " + httpCustomHelpResponse);
				listener.onError(error);
				state.clearSession();
				return;
			}

			JSONObject json = new JSONObject(httpCustomHelpResponse);
			// A reply without RESULT is SERVER_ERROR, and unlike the other failures here it leaves
			// the session in place.
			if (json.has("RESULT")) {
				listener.onString(json.getString("RESULT"));
			} else {
				logger.log("IBKey Core", 4, "GET_CUSTOM_HELP missing necessary parameters: " + httpCustomHelpResponse);
				listener.onError(ErrorCode.SERVER_ERROR);
			}
		} catch (final Exception e) {
			logger.log("IBKey Core", 4, "getUrl() failed");
			logger.logException("IBKey Core", "Exception: ", e);
			listener.onError(ErrorCode.ERROR);
			state.clearSession();
		}
	}

	//helper functions
	static String pingHosts(IBKeyLogger logger) {
		// Tries each endpoint in authUrls once and returns the tally; with nine entries, seven
		// reachable hosts give "Passed 7/9", and unreachable hosts are only left out of the count.
		logger.log("IBKey Core", 2, "******INITIATING HOST PINGS******");
		int passes = 0;
		for (String url : authUrls) {
			if (IbKeyHttpClient.isUrlReachable(url, logger)) {
				passes++;
			}
		}
		String str = "Passed " + passes + "/" + authUrls.length;
		logger.log("IBKey Core", 2, str);
		return str;
	}

	/**
	 * Null and "" are both treated as empty; a string of spaces counts as non-empty.
	 */
	static boolean isNonEmpty(String str) {
		return str != null && !str.isEmpty();
	}

	//checks the current UUID, deletes contents if changed
	static boolean checkUuidUnchanged(boolean verbose, IBKeyLogger logger, String cookie, IbKeyClient state, PreferenceStore pref) throws NoSuchAlgorithmException {
		//check the UUID
		boolean uuidUnchanged = true;
		// A true result from verifyHashedUuid is treated as a changed UUID: activation data is
		// reset, the session is cleared and false is returned.
		if (PhoneAuthUtils.verifyHashedUuid(verbose, cookie, pref, logger)) {
			logger.log("IBKey Core", 4, "UUID changed. Encrypted contents no longer readable.");
			state.resetActivationData2(verbose);
			state.clearSession();
			uuidUnchanged = false;
		}

		return uuidUnchanged;
	}

	/**
	 * Wraps checkUuidUnchanged for callers with a listener: returns true when the UUID is
	 * unchanged; otherwise it has already reported UUID_CHANGED, or ERROR when the hash algorithm
	 * is unavailable, and returns false.
	 */
	static boolean checkUuidChanged(boolean verbose, IBKeyLogger logger, String cookie, IbKeyClient state, PreferenceStore pref, ResultListener listener) {
		boolean uuidUnchanged;
		try {
			 uuidUnchanged = checkUuidUnchanged(verbose, logger, cookie, state, pref);
			if (uuidUnchanged) {
				return uuidUnchanged;
			}
		} catch (NoSuchAlgorithmException e) {
			logger.log("IBKey Core", 4, "NoSuchAlgorithmException exception while calling PhoneAuthUtils.phoneAuthHasUUIDChanged()");
			logger.logException("IBKey Core", "Exception: ", e);
			listener.onError(ErrorCode.ERROR);
			state.clearSession();
			return false;
		}
		// Reached only when the UUID changed; checkUuidUnchanged has already reset the data and
		// cleared the session, so this only reports the error and returns false.
		listener.onError(ErrorCode.UUID_CHANGED);
		return uuidUnchanged;
	}

	//checks storage to ensure user has activated
	static boolean checkActivated(boolean verbose, IBKeyLogger logger, IbKeyClient state,
			StorageHelper storage, ResultListener listener) {
		//make sure user has activated or given the necessary parameters to do so
		boolean activated = true;
		// Reports APP_NOT_ACTIVATED and clears the session when the app is not activated; callers
		// stop on false.
		if (!state.isAppActivated2(verbose, logger, storage)) {
			logger.log("IBKey Core", 4, "Error: an activated app is required.");
			listener.onError(ErrorCode.APP_NOT_ACTIVATED);
			state.clearSession();
			activated = false;
		}

		return activated;
	}

	static boolean checkNetwork(IBKeyLogger logger, ResultListener listener) {
		//make sure there is connectivity
		boolean connected = true;
		// Unlike checkActivated, a missing network does not clear the session.
		if (!logger.isNetworkAvailable()) {
			logger.log("IBKey Core", 4, "Error: no network connectivity..");
			listener.onError(ErrorCode.NO_NETWORK_CONNECTIVITY);
			connected = false;
		}

		return connected;
	}

	static String randomNumber() {
		// Math.random() lies in [0, 1), so the product runs from 0 to just under 90,000,000 and
		// the sum from 10,000,000 to 99,999,999, always eight digits; for 0.5 the result is
		// 45,000,000 + 10,000,000 = 55000000.
		return String.valueOf((int) (Math.random() * 9E07) + 10000000);
	}

	/**
	 * Always throws, so the controller, with its shared state and HTTP client references, cannot
	 * be copied through clone.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
