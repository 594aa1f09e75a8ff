package atws.shared.auth.token;

import android.app.Activity;

import utils.AppLogger;

import atws.shared.app.AppUtils;
import atws.shared.app.BaseClient;
import atws.shared.persistent.PersistentStore;
import atws.shared.services.DialogFactory;
import atws.shared.services.ServiceLocator;

import account2.Control;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.AuthType;
import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.ByteEncoder;
import com.connection.auth2.SessionCoding;
import com.connection.auth2.SessionKey;

import com.connection.connect.ConnectResponse;

import com.connection.util.ByteBuffer;
import com.connection.util.TokenCipher;

import login.ResponseSink;

/**
 * Base class for authenticators that produce tokens from the current session.
 * Subclasses supply the logger name, the login step, the auth key and the session clean-up.
 */
public abstract class TokenAuthenticator {

    /**
     * getLoggerName() runs before subclass fields are set, so it must return a constant.
     */
    private final AppLogger log = new AppLogger(getLoggerName());

    protected static Control getConnectionAuth() {
        return Control.getInstance();
    }

    protected static PersistentStore getPersistentStore() {
        return ServiceLocator.getPersistentStorage();
    }

    protected static BaseClient getAppState() {
        return BaseClient.getInstance();
    }

    protected static Activity getActivity() {
        return DialogFactory.getCurrentActivity();
    }

    protected void logConditional(String message) {
        log.log(message, isLoggingEnabled());
    }

    protected void logMessage(String message, boolean maybeFireNonFatal) {
        log.log(message, maybeFireNonFatal);
    }

    protected AppLogger getLogger() {
        return log;
    }

    protected TokenCipher getConfig() {
        return getAppState().getKeyStore();
    }

    protected boolean isLoggingEnabled() {
        return AuthenticationHandler.getVerbose() || AppUtils.isDebugMode();
    }

    protected boolean isAllowed(ResponseSink response) {
        // The response must be a ConnectResponse, or the cast throws.
        return !ResponseSink.isFatalError((ConnectResponse) response) && !ResponseSink.isFailed(response);
    }

    /**
     * When SSO is not allowed, or performLogin throws anything, including Errors, the session is
     * cleared.
     */
    public void onLogin(AuthMessage session) {
        if (getAppState().isSsoAllowed()) {
            try {
                performLogin(session);
            } catch (Throwable e) {
                getLogger().err("onLogin: failed to access", e);
                clearSession();
            }
        } else {
            clearSession();
        }
    }

    public void logout() {
        clearSession();
    }

    /** Parses the challenge string and produces a token for it. */
    protected void produceTokenFromPc(String randomString, TokenCallback callback, AuthType authType) {
        // The challenge is parsed as a base-10 number. The failure message includes the raw
        // string.
        ByteBuffer pc = ByteEncoder.parse(randomString, 10, "Failed to parse pc:" + randomString);
        produceToken(pc, callback, authType);
    }

    /**
     * Produces a token using the current session parameters.
     *
     * @param pc incoming challenge
     * @param callback gets the produced token or the error
     * @param authType key algorithm to run
     */
    protected void produceToken(ByteBuffer pc, TokenCallback callback, AuthType authType) {

        SessionKey currentToken = AuthenticationHandler.getCurrentToken();
        // With no current token, or a token with no data, the callback gets an error and no token
        // is generated.
        if ((currentToken != null ? currentToken.getData() : null) == null) {
            callback.onTokenError("Token produce requested while authorization data is missing!");
            return;
        }

        ByteBuffer token;
        try {
            // Only IllegalStateException becomes a callback error. Other exceptions reach the
            // caller with no callback.
            token = AuthenticationHandler.generateToken(getAuthKey(), authType);
        } catch (IllegalStateException e) {
            callback.onTokenError(e.getMessage());
            return;
        }

        // pc is not used to generate the token. It is only handed back with it.
        callback.onTokenProduced(token, pc, authType);
    }

    /**
     * Both values are turned into bytes before the key is derived. The challenge is logged in hex
     * only in verbose mode.
     */
    protected static byte[] deriveSessionKey(ByteBuffer s4b, ByteBuffer pc, AppLogger logger) throws SessionCoding.CodingException {

        byte[] dh = ByteEncoder.toBytes(s4b.getValue());
        byte[] pcBytes = ByteEncoder.toBytes(pc.getValue());

        if (AuthenticationHandler.getVerbose())
            logger.info("pc:" + pc.toRadixString(16));

        return SessionCoding.deriveKey(dh, pcBytes);
    }

    protected abstract String getLoggerName();

    /** Performs the login with the given session. */

    protected abstract void performLogin(AuthMessage session);

    /** Returns the current auth key. */

    protected abstract String getAuthKey();

    /** Clears the session data. */

    protected abstract void clearSession();

    /**
     * Receives the produced token together with the challenge, or the error message.
     */
    public interface TokenCallback {
        /**
         * Each produceToken call ends in at most one of these methods.
         */
        void onTokenProduced(ByteBuffer token, ByteBuffer pc, AuthType authType);
        void onTokenError(String errorMessage);
    }
}
