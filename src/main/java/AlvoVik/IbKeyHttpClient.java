/*
 * Sends form-style POST requests to an authentication server and returns each reply body as a
 * string, or a one-key JSON ERROR string when the app is inactive or the request fails. Each
 * command method builds a body and passes it to exchangeData, sometimes through initOrVerify.
 * exchangeData owns the one piece of shared state, the session id: it appends the id to the URL as
 * a jsessionid path parameter and picks it up from a JSESSIONID cookie. An INIT to an IBKeyMgr or
 * AuthenticatorMgr address, or a body containing r&cr=, clears the id first, so those calls start
 * a fresh session that later commands reuse. Some replies go through unwrapJsonp and the rest are
 * returned as received, while static helpers test whether an HTTPS URL accepts a connection and
 * read one property from a JSON string.
 */
package AlvoVik;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance holds one session id, so every caller sharing an instance also shares its session.
 */
final class IbKeyHttpClient {
	/**
	 * Null means no session yet, and then the next exchangeData adopts whatever id the server
	 * returns; volatile makes each write visible to other threads.
	 */
	private volatile String sessionId;

	/**
	 * Null before the first exchange, and also between a reset and the reply of the call that
	 * caused it.
	 */
	String getSessionId() {
		return sessionId;
	}

	/**
	 * The cast fits http and https URLs; any other scheme raises ClassCastException, which
	 * exchangeData's catch-all turns into HTTP_CONNECTION_FAILED.
	 */
	private static HttpURLConnection openConnection2(String addr) throws IOException {
		return (HttpURLConnection) new URL(addr).openConnection();
	}

	/**
	 * Catches every Exception and returns a JSON ERROR string instead, so callers must inspect the
	 * text rather than catch. The steps run in a fixed order: reset the session if the body starts
	 * one, add the id to the URL, send, read, harvest JSESSIONID, then store an id only if none
	 * was held before.
	 */
	private String exchangeData(boolean logHTTPData, String addr, String dataStr, IBKeyLogger logger) {
		String response = null;
		HttpURLConnection httpUrlConnection = null;

		try {

			// Checked before any network use, so an inactive app sends nothing and leaves the
			// session id untouched.
			if (!logger.isAppActive()) {
				return "{\"ERROR\": \"APP_NOT_CURRENTLY_ACTIVE\"}";
			}

			if (logHTTPData) {
				logger.log("IBKey HttpClient", 2, "exchangeData " + addr + "?" + dataStr);
			}

			// An INIT request or a seamless re-authentication starts a new session
			if ((addr != null) && (addr.contains("IBKeyMgr")) && (dataStr.contains("ACTION=INIT&"))) {
				sessionId = null;
				if (logHTTPData) {
					logger.log("IBKey HttpClient", 2, "resetting m_sessionId");
				}
			} else if ((addr != null) && (addr.contains("AuthenticatorMgr")) && (dataStr.contains("ACTION=INIT&"))) {
				// For example, initByEnvironment posts ACTION=INIT&VERSION=3&MODE=... to an
				// AuthenticatorMgr URL and lands here; initRequest's ACTION=INIT&RESP_TYPE=...
				// resets only when its address contains one of these two names.
				sessionId = null;
				if (logHTTPData) {
					logger.log("IBKey HttpClient", 2, "resetting m_sessionId");
				}
			} else if ((addr != null) && (dataStr.contains("r&cr="))) {
				sessionId = null;
				if (logHTTPData) {
					logger.log("IBKey HttpClient", 2, "resetting m_sessionId for seamless auth");
				}
			}

			// Snapshot taken after any reset; the update rules below test it rather than the
			// field. An empty string is skipped for the URL but, being non-null, also stops a new
			// id from being adopted.
			String oldSessionIdInfo = sessionId;
			String newSessionIdInfo = null;
			String sessionAddr = addr;
			if ((oldSessionIdInfo != null) && (oldSessionIdInfo.length() > 0)) {
				sessionAddr += ";jsessionid=" + oldSessionIdInfo;
			}

			if (logHTTPData) {
				logger.log("IBKey HttpClient", 2, "exchangeData with sessionID " + sessionAddr + "?" + dataStr);
			}

			// open connection
			httpUrlConnection = openConnection2(sessionAddr);
			// setDoOutput(true) must be set before getOutputStream is called; the parameters
			// travel in the POST body, not in a query string.
			httpUrlConnection.setDoOutput(true);
			httpUrlConnection.setRequestMethod("POST");
			// 20 s to connect and 30 s per read; when either expires a SocketTimeoutException is
			// raised and handled below.
			httpUrlConnection.setConnectTimeout(20000);
			httpUrlConnection.setReadTimeout(30000);

			// Sending Request Data
			PrintWriter pr = new PrintWriter(httpUrlConnection.getOutputStream());
			pr.print(dataStr);
			// Closing flushes the whole body before getInputStream asks for the reply; the writer
			// uses the platform default charset.
			pr.close();

			// Reading Response Data
			InputStream instr = httpUrlConnection.getInputStream();
			InputStreamReader inputStreamReader = new InputStreamReader(instr);
			int numCharsRead;
			char[] charArray = new char[1024];
			StringBuilder sb = new StringBuilder();
			// Reads 1024 chars at a time until read returns -1, keeping the whole body in memory
			// and decoding it with the platform default charset.
			while ((numCharsRead = inputStreamReader.read(charArray)) > 0) {
				sb.append(charArray, 0, numCharsRead);
			}
			inputStreamReader.close();
			response = sb.toString();

			Map<String, List<String>> headers = httpUrlConnection.getHeaderFields();
			List<String> cookies = headers.get("Set-Cookie");
			if (cookies != null) {
				for (String cookie : cookies) {
					if (cookie.startsWith("JSESSIONID")) {
						// Skips the name and the = sign. E.g. JSESSIONID=ABC123; Path=/sso gives
						// ABC123; Path=/sso, and the cut at the first ; leaves ABC123. A later
						// matching cookie overrides an earlier one, and an empty value leaves
						// newSessionIdInfo as it was.
						String value = cookie.substring("JSESSIONID".length() + 1);
						int semicolon = value.indexOf(";");
						if (semicolon > -1)
							value = value.substring(0, semicolon);
						if (value.length() > 0)
							newSessionIdInfo = value;
						if (logHTTPData) {
							// maskSensitive is applied to the cookie and the id before they reach
							// the log.
							logger.log("IBKey HttpClient", 2,
									"temp log: cookie = " + logger.maskSensitive(cookie) + ": value = " + logger.maskSensitive(value) + "; " + logger.maskSensitive(newSessionIdInfo));
						}
					}
				}
			}

			// Only picks the log message; the field is changed further down.
			if ((newSessionIdInfo != null) || (oldSessionIdInfo == null)) {
				if (logHTTPData) {
					logger.log("IBKey HttpClient", 2, "new sessionIdInfo " + logger.maskSensitive(newSessionIdInfo));
				}
			} else {
				if (logHTTPData) {
					logger.log("IBKey HttpClient", 2,
							"sessionIdInfo not reset. Current sessionID = " + logger.maskSensitive(sessionId));
				}
			}

			// This is the FIRST call because oldSessionIdInfo is null
			if ((oldSessionIdInfo == null) && (newSessionIdInfo != null)) {
				// When an id was already held it is kept, even if the server set a different
				// JSESSIONID; it changes only after one of the reset rules has cleared it.
				sessionId = newSessionIdInfo;
			} else if ((oldSessionIdInfo == null) && (newSessionIdInfo == null)) {
				// With no id before and none in the reply, this fixed constant is stored, so later
				// requests carry it as jsessionid until the next reset.
				sessionId = "2F2D0539F17B6068D30A2926339C478D";
			}

			// Second check: if the app went inactive during the exchange, the reply is dropped and
			// the error returned, though the session id above has already been updated.
			if (!logger.isAppActive()) {
				return "{\"ERROR\": \"APP_NOT_CURRENTLY_ACTIVE\"}";
			}

		} catch (ConnectException ce) {
			logger.logError("IBKey HttpClient", "exchangeData() ConnectException", ce);
			// Logged at level 4 with the URL; the body is added only when logHTTPData is set, so
			// sensitive callers keep it out of the error log too.
			logger.log("IBKey HttpClient", 4, "exchangeData(): " + "exchangeData " + addr + (logHTTPData ? "?" + dataStr : ""));
			// Only the message text marks a timeout: "connect timed out" gives
			// CONNECTION_TIMED_OUT, while "Connection refused" gives HTTP_CONNECTION_FAILED.
			if ((ce.getMessage().contains("Connection timed out")) || (ce.getMessage().contains("connect timed out"))) {
				return "{\"ERROR\": \"CONNECTION_TIMED_OUT\"}";
			}
			return "{\"ERROR\": \"HTTP_CONNECTION_FAILED\"}";
		} catch (MalformedURLException murle) {
			logger.logError("IBKey HttpClient", "exchangeData() MalformedURLException", murle);
			logger.log("IBKey HttpClient", 4, "exchangeData(): " + "exchangeData " + addr + (logHTTPData ? "?" + dataStr : ""));
			return "{\"ERROR\": \"HTTP_CONNECTION_FAILED\"}";
		} catch (SocketTimeoutException ste) {
			logger.logError("IBKey HttpClient", "exchangeData() ConnectException", ste);
			logger.log("IBKey HttpClient", 4, "exchangeData(): " + "exchangeData " + addr + (logHTTPData ? "?" + dataStr : ""));
			// SocketTimeoutException covers connect and read timeouts alike; the same text test
			// sorts them, so a read timeout, whose message is "Read timed out", maps to
			// HTTP_CONNECTION_FAILED.
			if ((ste.getMessage().contains("Connection timed out")) || (ste.getMessage().contains("connect timed out"))) {
				return "{\"ERROR\": \"CONNECTION_TIMED_OUT\"}";
			}
			return "{\"ERROR\": \"HTTP_CONNECTION_FAILED\"}";
		} catch (Exception e) {
			logger.logError("IBKey HttpClient", "exchangeData() error", e);
			logger.log("IBKey HttpClient", 4, "exchangeData(): " + "exchangeData " + addr + (logHTTPData ? "?" + dataStr : ""));
			return "{\"ERROR\": \"HTTP_CONNECTION_FAILED\"}";
		} finally {
			// Runs on every path; on the first early return no connection exists yet, hence the
			// null check.
			if (httpUrlConnection != null) {
				httpUrlConnection.disconnect();
			}
		}

		return response;
	}

	/**
	 * Uses its own connection and never touches the session id; any failure is logged and yields
	 * false.
	 */
	static boolean isUrlReachable(String url, IBKeyLogger logger) {
		boolean result = false;
		try {
			URL url1 = new URL(url);
			// An http URL yields a non-HTTPS connection, so the cast throws and the method returns
			// false.
			HttpsURLConnection connection = (HttpsURLConnection) url1.openConnection();
			connection.setConnectTimeout(1000 * 20);
			connection.setReadTimeout(1000 * 30);
			// Only opens the connection, including the TLS handshake; no request body is sent and
			// no status is read, so any host that completes the handshake counts as reachable.
			connection.connect();
			connection.disconnect();
			// If this succeeds then the site exists and the resource is
			// available
			logger.log("IBKey HttpClient", 2, "SUCCESSFUL connection for url: " + url);
			result = true;
		} catch (Exception e) {
			// If this fails then site doesn't exist or resource not available
			logger.logError("IBKey HttpClient", "FAILED connection for url: " + url, e);
		}
		return result;
	}

	/**
	 * Returns the string under key, or null when the text is not a JSON object or the key is
	 * absent; getString raises JSONException in those cases, and it is logged and swallowed. E.g.
	 * ({"ERROR": "CONNECTION_TIMED_OUT"}, "ERROR") gives CONNECTION_TIMED_OUT.
	 */
	static String getJsonValue(String jsonObject, String key, IBKeyLogger logger) {
		String propertyValue = null;
		try {
			JSONObject game = new JSONObject(jsonObject);
			propertyValue = game.getString(key);
		} catch (JSONException e) {
			logger.logError("IBKey HttpClient", "exception at getJSONValue", e);
		}
		return propertyValue;
	}

	/**
	 * Parses the text on every call; false stands for invalid JSON as well as for a missing key,
	 * so the two cannot be told apart.
	 */
	static boolean jsonPropExists(String jsonObject, String key, IBKeyLogger logger) {
		boolean propertyExists = false;
		try {
			JSONObject game = new JSONObject(jsonObject);
			propertyExists = game.has(key);
		} catch (JSONException e) {
			logger.logError("IBKey HttpClient", "exception at jsonPropExists", e);
		}
		return propertyExists;
	}

	// ******************************************************************
	// The following helper methods expose the HTTP commands
	// supported by the IBKey API
	// ******************************************************************
	String initByEnvironment(boolean loghttpdata, String username, Environment environment, IBKeyLogger logger) {
		String url;
		switch (environment) {
			case PROD: // Production
				url = "https://prod.service.example/sso/AuthenticatorMgr";
				break;
			case QA:
				url = "https://qa.service.example/sso/AuthenticatorMgr";
				break;
			case HK:
				url = "https://hk.service.example/sso/AuthenticatorMgr";
				break;
			case INTERNAL:
				url = "https://www.service.example/sso/AuthenticatorMgr";
				break;
			case HANDYKEY:
				url = "https://www.partner.example/sso/AuthenticatorMgr";
				break;
			case HANDYKEY_HK:
				url = "https://hk.partner.example/sso/AuthenticatorMgr";
				break;
			case LOCAL_DEV:
				url = "http://localhost:" + System.getProperty("ibkey.port", "8680") + "/sso/AuthenticatorMgr";
				break;
			default:
				url = "https://prod.service.example/sso/AuthenticatorMgr"; // Production
				break;
		}
		// The URL contains AuthenticatorMgr and the body starts ACTION=INIT&, so exchangeData
		// clears the session before sending.
		return initOrVerify(loghttpdata, "INIT", username, url, logger);
	}

	String initSession(boolean loghttpdata, String username, String serverAddresstoUse, IBKeyLogger logger) {
		// Same INIT body against an address given by the caller; the session is reset only if that
		// address contains IBKeyMgr or AuthenticatorMgr.
		return initOrVerify(loghttpdata, "INIT", username, serverAddresstoUse, logger);
	}

	String verifyByEnvironment(boolean loghttpdata, String username, Environment environment,
			IBKeyLogger logger) {
		String url;
		// Same address table as initByEnvironment; an environment added to one switch but not the
		// other would send INIT and VERIFY to different hosts.
		switch (environment) {
			case PROD: // Production
				url = "https://prod.service.example/sso/AuthenticatorMgr";
				break;
			case QA:
				url = "https://qa.service.example/sso/AuthenticatorMgr";
				break;
			case HK:
				url = "https://hk.service.example/sso/AuthenticatorMgr";
				break;
			case INTERNAL:
				url = "https://www.service.example/sso/AuthenticatorMgr";
				break;
			case HANDYKEY:
				url = "https://www.partner.example/sso/AuthenticatorMgr";
				break;
			case HANDYKEY_HK:
				url = "https://hk.partner.example/sso/AuthenticatorMgr";
				break;
			case LOCAL_DEV:
				url = "http://localhost:" + System.getProperty("ibkey.port", "8680") + "/sso/AuthenticatorMgr";
				break;
			default:
				url = "https://prod.service.example/sso/AuthenticatorMgr"; // Production
				break;
		}
		// VERIFY bodies match no reset rule, so this call reuses the current session.
		return initOrVerify(loghttpdata, "VERIFY", username, url, logger);
	}

	private String initOrVerify(boolean loghttpdata, String init_or_verify, String username,
			String serverAddresstoUse, IBKeyLogger logger) {
		// Only the exact strings INIT and VERIFY send anything; other values return the error JSON
		// with no network use. username becomes the MODE value and, like every value in this
		// class, is appended without URL encoding. Error strings from exchangeData start with '{'
		// and pass unwrapJsonp unchanged.
		if (init_or_verify.equals("INIT")) {
			return unwrapJsonp(exchangeData(loghttpdata, serverAddresstoUse,
					"ACTION=INIT&VERSION=3&MODE=" + username, logger));
		}
		if (init_or_verify.equals("VERIFY")) {
			return unwrapJsonp(exchangeData(loghttpdata, serverAddresstoUse,
					"ACTION=VERIFY&VERSION=3&MODE=" + username, logger));
		}
		return "{\"ERROR\": \"MUST BE INIT OR VERIFY\"}";
	}

	String initRequest(boolean loghttpdata, boolean sensitivedata, String username, String helloargument,
			String serverAddresstoUse, IBKeyLogger logger) {
		// With loghttpdata set but sensitivedata clear, only the action name is logged here and
		// exchangeData is told not to log; the full body, holding username and helloargument, is
		// logged only when both flags are true.
		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2, "sensitive " + "exchangeData " + serverAddresstoUse
					+ "?" + "ACTION=INIT..."); // hide part of data if sensitivedata flag is false
		}
		// The body starts ACTION=INIT&, so the session resets only if the address contains
		// IBKeyMgr or AuthenticatorMgr.
		return unwrapJsonp(exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=INIT&RESP_TYPE=JSONP&USER=" + username + "&A=" + helloargument + "&VERSION=1", logger));
	}

	String completeAuth(boolean loghttpdata, boolean sensitivedata, String m1argument, String serverAddresstoUse, IBKeyLogger logger) {
		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2,
					"sensitive " + "exchangeData " + serverAddresstoUse + "?" + "ACTION=COMPLETEAUTH..."); // hide part of data if sensitivedata flag is false
		}
		// Sends m1argument within the current session, then strips the JSONP wrapper from the
		// reply.
		return unwrapJsonp(exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=COMPLETEAUTH&M1=" + m1argument + "&RESP_TYPE=JSONP&VERSION=1", logger));
	}

	String completeAuthWithCheck(boolean loghttpdata, boolean sensitivedata, String m1argument,
			String serverAddresstoUse, IBKeyLogger logger) {
		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2,
					"sensitive " + "exchangeData " + serverAddresstoUse + "?" + "ACTION=COMPLETEAUTH..."); // hide part of data if sensitivedata flag is false
		}
		// Same COMPLETEAUTH body, logging rule and unwrapping as completeAuth.
		return unwrapJsonp(exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=COMPLETEAUTH&M1=" + m1argument + "&RESP_TYPE=JSONP&VERSION=1", logger));
	}

	String completeAuthStep1(boolean loghttpdata, String secondfactorargument, String serverAddresstoUse, IBKeyLogger logger) {
		// APP_NAME is sent empty; a reply that does not start with 'n' passes through unwrapJsonp
		// unchanged.
		return unwrapJsonp(exchangeData(loghttpdata, serverAddresstoUse,
				"ACTION=COMPLETEAUTH_1&RESP_TYPE=JSON&APP_NAME=&SF=" + secondfactorargument + "&VERSION=1", logger));
	}

	String isUserEnabled(boolean loghttpdata, String osargument, String serverAddresstoUse, IBKeyLogger logger) {
		return unwrapJsonp(exchangeData(loghttpdata, serverAddresstoUse,
				"ACTION=IS_USER_ENABLED&OS=" + osargument, logger));
	}

	String getPhoneData(boolean loghttpdata, String serverAddresstoUse, IBKeyLogger logger) {
		// The reply is returned as received, without unwrapJsonp, as with every call below that is
		// not wrapped.
		return exchangeData(loghttpdata, serverAddresstoUse, "ACTION=GET_PHONE_DATA", logger);
	}

	String validateAccessCode(boolean loghttpdata, String acargument, String serverAddresstoUse, IBKeyLogger logger) {
		return exchangeData(loghttpdata, serverAddresstoUse, "ACTION=VALIDATE_AC&AC=" + acargument, logger);
	}

	String getParams(boolean loghttpdata, String serverAddresstoUse, IBKeyLogger logger) {
		return exchangeData(loghttpdata, serverAddresstoUse, "ACTION=GET_PARAMS", logger);
	}

	String completeSetup(boolean loghttpdata, String challengeresponseargument, String epinargument,
			String edeviceidargument, String osargument, String countrycodeargument, String carriernameargument,
			String appversionargument, int storageargument, String serverAddresstoUse,
			IBKeyLogger logger) {
		// ts holds the current time in milliseconds, so repeated calls send different bodies
		// unless they fall in the same millisecond; storageargument is appended as a decimal int.
		return exchangeData(loghttpdata, serverAddresstoUse,
				"ACTION=COMPLETE_SETUP&CHALLENGE_RESPONSE=" + challengeresponseargument + "&E_PIN=" + epinargument
						+ "&E_DEVICE_ID=" + edeviceidargument + "&OS=" + osargument + "&COUNTRY_CODE="
						+ countrycodeargument + "&CARRIER_NAME=" + carriernameargument + "&APP_VERSION="
						+ appversionargument + "&STORAGE=" + storageargument + "&ts=" + System.currentTimeMillis(),
				logger);
	}

	String completeSetupAdd(boolean loghttpdata, boolean sensitivedata, String challengeresponseargument,
			String serialnoargument, String serverAddresstoUse, IBKeyLogger logger) {
		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2,
					"sensitive " + "exchangeData " + serverAddresstoUse + "?" + "ACTION=COMPLETE_SETUP_ADD..."); // hide part of data if sensitivedata flag is false
		}
		// The challenge response and serial number reach the log only when both flags are true.
		return exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=COMPLETE_SETUP_ADD&CHALLENGE_RESPONSE=" + challengeresponseargument + "&SERIAL_NO="
						+ serialnoargument,
				logger);
	}

	String getSecondFactorConfig(boolean loghttpdata, String serverAddresstoUse, IBKeyLogger logger) {
		return exchangeData(loghttpdata, serverAddresstoUse, "ACTION=SECOND_FACTOR_CONFIG", logger);
	}

	String completeTwoFactor(boolean loghttpdata, boolean sensitivedata, String usernameargument,
			String responseargument, String sfargument, String serverAddresstoUse, IBKeyLogger logger) {
		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2,
					"sensitive " + "exchangeData " + serverAddresstoUse + "?" + "ACTION=COMPLETETWOFACT..."); // hide part of data if sensitivedata flag is false
		}
		// User, response and SF are logged only when both flags are set, and the reply is
		// unwrapped.
		return unwrapJsonp(exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=COMPLETETWOFACT&USER=" + usernameargument + "&RESPONSE=" + responseargument
						+ "&RESP_TYPE=JSONP&SF=" + sfargument + "&VERSION=1",
				logger));
	}

	String setPhoneData(boolean loghttpdata, String phonenumberargument, String osargument,
			String countrycodeargument, String serverAddresstoUse, IBKeyLogger logger) {
		// osargument is sent under the name PHONE_TYPE, not OS.
		return exchangeData(loghttpdata, serverAddresstoUse,
				"ACTION=SET_PHONE_DATA&PHONE_NUM=" + phonenumberargument + "&PHONE_TYPE=" + osargument
						+ "&COUNTRY_CODE=" + countrycodeargument,
				logger);
	}

	String changePin(boolean loghttpdata, boolean sensitivedata, String challengeresponseargument,
			String epinargument, String serialnoargument, String serverAddresstoUse, IBKeyLogger logger) {
		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2,
					"sensitive " + "exchangeData " + serverAddresstoUse + "?" + "ACTION=PIN_CHANGE..."); // hide part of data if sensitivedata flag is false
		}
		// The encrypted PIN and challenge response stay out of the logs unless sensitivedata is
		// also set.
		return exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=PIN_CHANGE&CHALLENGE_RESPONSE=" + challengeresponseargument + "&E_PIN=" + epinargument
						+ "&SERIAL_NO=" + serialnoargument,
				logger);
	}

	String validateCustomer(boolean loghttpdata, boolean sensitivedata, String huuidargument,
			String serialnoargument, String codeargument, String nonceargument, String idargument, String hargument,
			String serverAddresstoUse, IBKeyLogger logger) {
		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2,
					"sensitive " + "exchangeData " + serverAddresstoUse + "?" + "ACTION=VALIDATE_CUST..."); // hide part of data if sensitivedata flag is false
		}
		// A null argument is appended as the text null, because string concatenation converts it
		// that way.
		return exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=VALIDATE_CUST" + "&H_UUID=" + huuidargument + "&SERIAL_NO=" + serialnoargument + "&CODE="
						+ codeargument + "&NONCE=" + nonceargument + "&ID=" + idargument + "&H=" + hargument,
				logger);
	}

	String authorizeDc2(boolean loghttpdata, boolean sensitivedata, String huuidargument,
			String serialnoargument, String amountargument, String currencyargument, String prnargument,
			String paymenttypeargument, String merchantargument, String hargument, String serverAddresstoUse,
			IBKeyLogger logger) {
		// Without this, string concatenation would send MERCHANT=null; with it a missing merchant
		// becomes MERCHANT= with an empty value.
		if (merchantargument == null) {
			merchantargument = "";
		}
		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2,
					"sensitive " + "exchangeData " + serverAddresstoUse + "?" + "ACTION=AUTHORIZE_DC2..."); // hide part of data if sensitivedata flag is false
		}
		return exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=AUTHORIZE_DC2" + "&H_UUID=" + huuidargument + "&SERIAL_NO=" + serialnoargument + "&AMOUNT="
						+ amountargument + "&CURRENCY=" + currencyargument + "&PRN=" + prnargument + "&PAYMENT_TYPE="
						+ paymenttypeargument + "&MERCHANT=" + merchantargument + "&H=" + hargument,
				logger);
	}

	String queryStatus(boolean loghttpdata, String serverAddresstoUse, IBKeyLogger logger) {
		// The body is just q; it matches no reset rule, so the existing session id is kept.
		return exchangeData(loghttpdata, serverAddresstoUse, "q", logger);
	}

	String reauthenticate(boolean loghttpdata, String crargument, String serverAddresstoUse, IBKeyLogger logger) {
		// The r&cr= body makes exchangeData clear the session first, so the reply's JSESSIONID, or
		// the fixed constant, becomes the new id.
		return exchangeData(loghttpdata, serverAddresstoUse, "r&cr=" + crargument, logger);
	}

	String checkDc3(boolean loghttpdata, boolean sensitivedata, String huuidargument, String serialnoargument, String serverAddresstoUse, IBKeyLogger logger) {
		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2,
					"sensitive " + "exchangeData " + serverAddresstoUse + "?" + "ACTION=CHECK_DC3..."); // hide part of data if sensitivedata flag is false
		}
		// The body carries the H_UUID and serial number; it is logged only when both flags are
		// true.
		return exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=CHECK_DC3&H_UUID=" + huuidargument + "&SERIAL_NO=" + serialnoargument, logger);
	}

	String setDebitCardLockStatus(boolean loghttpdata, boolean sensitivedata, String huuidargument,
			String serialnoargument, String prnargument, boolean lockcardargument, String hargument,
			String serverAddresstoUse, IBKeyLogger logger) {
		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2,
					"sensitive " + "exchangeData " + serverAddresstoUse + "?" + "ACTION=DEBIT_CARD_LOCK_STATUS..."); // hide part of data if sensitivedata flag is false
		}
		// lockcardargument is appended as the text true or false.
		return exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=DEBIT_CARD_LOCK_STATUS&H_UUID=" + huuidargument + "&SERIAL_NO=" + serialnoargument
						+ "&PRN=" + prnargument + "&LOCK_CARD=" + lockcardargument + "&H=" + hargument,
				logger);
	}

	String getDebitCardBalance(boolean loghttpdata, boolean sensitivedata, String huuidargument,
			String serialnoargument, String prnargument, String currencyargument, String hargument,
			String serverAddresstoUse, IBKeyLogger logger) {

		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2,
					"sensitive " + "exchangeData " + serverAddresstoUse + "?" + "ACTION=DC_BALANCE_INQ..."); // hide part of data if sensitivedata flag is false
		}
		// The body carries the H_UUID, serial, PRN, currency and H values; it is logged only when
		// both flags are true.
		return exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=DC_BALANCE_INQ" + "&H_UUID=" + huuidargument + "&SERIAL_NO=" + serialnoargument + "&PRN="
						+ prnargument + "&CURRENCY=" + currencyargument + "&H=" + hargument,
				logger);
	}

	String isPhoneEnabled(boolean loghttpdata, String huuidargument, String serverAddresstoUse, IBKeyLogger logger) {
		// Sends the PHONE_CURRENTLY_ENABLED action for the given H_UUID.
		return exchangeData(loghttpdata, serverAddresstoUse,
				"ACTION=PHONE_CURRENTLY_ENABLED&H_UUID=" + huuidargument, logger);
	}

	String recordSecondFactor(boolean loghttpdata, boolean sensitivedata, String huuidargument,
			String serialnoargument, String jbargument, String serverAddresstoUse, IBKeyLogger logger) {
		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2,
					"sensitive " + "exchangeData " + serverAddresstoUse + "?" + "ACTION=RECORD_SF..."); // hide part of data if sensitivedata flag is false
		}
		// jbargument is sent as JB together with the device identifiers.
		return exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=RECORD_SF&H_UUID=" + huuidargument + "&SERIAL_NO=" + serialnoargument + "&JB=" + jbargument,
				logger);
	}

	String isPhoneActive(boolean loghttpdata, String huuidargument, String serverAddresstoUse, IBKeyLogger logger) {
		// Sends the same PHONE_CURRENTLY_ENABLED body as isPhoneEnabled.
		return exchangeData(loghttpdata, serverAddresstoUse,
				"ACTION=PHONE_CURRENTLY_ENABLED&H_UUID=" + huuidargument, logger);
	}

	String initRecoverAuthDataLoss(boolean loghttpdata, String serverAddresstoUse, IBKeyLogger logger) {
		return exchangeData(loghttpdata, serverAddresstoUse, "ACTION=INIT_RECOVER_AUTH_DATA_LOSS", logger);
	}

	String initRecoverAuth(boolean loghttpdata, String serverAddresstoUse, IBKeyLogger logger) {
		return exchangeData(loghttpdata, serverAddresstoUse, "ACTION=INIT_RECOVER_AUTH", logger);
	}

	String completeRecoverAuth(boolean loghttpdata, String challengeresponseargument, String epinargument,
			String edeviceidargument, String osargument, String countrycodeargument, String carriernameargument,
			String appversionargument, int storageargument, String serverAddresstoUse,
			IBKeyLogger logger) {
		// Same parameter layout and ts stamp as completeSetup, under the COMPLETE_RECOVER_AUTH
		// action.
		return exchangeData(loghttpdata, serverAddresstoUse,
				"ACTION=COMPLETE_RECOVER_AUTH&CHALLENGE_RESPONSE=" + challengeresponseargument + "&E_PIN="
						+ epinargument + "&E_DEVICE_ID=" + edeviceidargument + "&OS=" + osargument + "&COUNTRY_CODE="
						+ countrycodeargument + "&CARRIER_NAME=" + carriernameargument + "&APP_VERSION="
						+ appversionargument + "&STORAGE=" + storageargument + "&ts=" + System.currentTimeMillis(),
				logger);
	}

	String recordPhoneInfo(boolean loghttpdata, boolean sensitivedata, String serialnoargument,
			String osargument, String carriernameargument, String countrycodeargument, String appversionargument,
			String huuidargument, int storageargument, String serverAddresstoUse, IBKeyLogger logger) {
		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2,
					"sensitive " + "exchangeData " + serverAddresstoUse + "?" + "ACTION=RECORD_PHONE_INFO_2..."); // hide part of data if sensitivedata flag is false
		}
		// storageargument is appended as a decimal int, and the other values are sent as given.
		return exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=RECORD_PHONE_INFO_2" + "&SERIAL_NO=" + serialnoargument + "&OS=" + osargument
						+ "&CARRIER_NAME=" + carriernameargument + "&COUNTRY_CODE=" + countrycodeargument
						+ "&APP_VERSION=" + appversionargument + "&H_UUID=" + huuidargument + "&STORAGE="
						+ storageargument,
				logger);
	}

	String managePushEndpoint(boolean loghttpdata, boolean sensitivedata, String serialnoargument,
			String huuidargument, String protocolargument, String endpointargument, String regtimeargument,
			String serverAddresstoUse, IBKeyLogger logger) {
		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2,
					"sensitive " + "exchangeData " + serverAddresstoUse + "?" + "ACTION=PUSH_MGMT..."); // hide part of data if sensitivedata flag is false
		}
		// INSTR is always ADD, so this call only registers an endpoint.
		return exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=PUSH_MGMT" + "&H_UUID=" + huuidargument + "&SERIAL_NO=" + serialnoargument + "&INSTR=ADD"
						+ "&PROTOCOL=" + protocolargument + "&ENDPOINT=" + endpointargument + "&REGTIME="
						+ regtimeargument,
				logger);
	}

	String initDataRead(boolean loghttpdata, String sidargument, String serverAddresstoUse, IBKeyLogger logger) {
		return exchangeData(loghttpdata, serverAddresstoUse, "ACTION=INIT_DATA_READ&SID=" + sidargument, logger);
	}

	String completeDataRead(boolean loghttpdata, String challengeresponse, String serverAddresstoUse, IBKeyLogger logger) {
		// challengeresponse is sent as given within the current session.
		return exchangeData(loghttpdata, serverAddresstoUse,
				"ACTION=COMPLETE_DATA_READ&CHALLENGE_RESPONSE=" + challengeresponse, logger);
	}

	String getCustomHelp(boolean loghttpdata, boolean sensitivedata, String huuidargument,
			String serialnoargument, String usernameargument, String languageargument, String serverAddresstoUse,
			IBKeyLogger logger) {
		if ((loghttpdata) && (!sensitivedata)) {
			logger.log("IBKey HttpClient", 2,
					"sensitive " + "exchangeData " + serverAddresstoUse + "?" + "ACTION=CUSTOM_HELP..."); // hide part of data if sensitivedata flag is false
		}
		// Null parameters are left out rather than sent as null; e.g. username u with the rest
		// null gives ACTION=CUSTOM_HELP&USERNAME=u.
		return exchangeData(loghttpdata && sensitivedata, serverAddresstoUse,
				"ACTION=CUSTOM_HELP" + (usernameargument != null ? "&USERNAME=" + usernameargument : "")
						+ (huuidargument != null ? "&H_UUID=" + huuidargument : "")
						+ (serialnoargument != null ? "&SERIAL_NO=" + serialnoargument : "")
						+ (languageargument != null ? "&LANGUAGE=" + languageargument : ""),
				logger);
	}

	// Strips a JSONP wrapper of the form n(...); from the response
	private static String unwrapJsonp(String dataStr) {
		// Null or empty input gives null, so wrapped commands turn an empty reply body into null
		// while raw ones return an empty string.
		if (dataStr == null || dataStr.isEmpty()) {
			return null;
		}
		if (dataStr.charAt(0) == 'n') {
			// Drops the first five and the last two characters; for a 12-character reply starting
			// with 'n', indices 5 to 9 are returned. Replies not starting with 'n', including
			// every error JSON from exchangeData, are returned as is.
			return dataStr.substring(5, dataStr.length() - 2);
		}
		return dataStr;
	}

	/**
	 * Always throws CloneNotSupportedException, so an instance and its session id cannot be copied
	 * via clone.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
