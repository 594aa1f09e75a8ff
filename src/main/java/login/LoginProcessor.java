package login;

import account.AccountMessage;
import account.AccountUpdate;

import account2.Control;
import account2.LoginErrorCode;

import com.connection.auth2.AuthEncoding;
import com.connection.auth2.AuthMethodCallback;
import com.connection.auth2.AuthMethodMap;
import com.connection.auth2.AuthSession;
import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.BaseAuthenticationHandler;
import com.connection.auth2.ByteChallengeRequest;
import com.connection.auth2.ExtendedChallengeRequest;
import com.connection.auth2.LoginRequest;
import com.connection.auth2.SoftToken;
import com.connection.auth2.StringChallengeRequest;
import com.connection.auth2.TokenSelection;
import com.connection.auth2.UiHandler;
import com.connection.connect.ConnectUser;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionException;
import com.connection.connect.ConnectionListener;
import com.connection.connect.ConnectionMessage;
import com.connection.util.ConnectionFailure;

import connection.PingThread;

import encoding.ValueEncoder;

import java.util.Map;

import utils.Logger;

/**
 * Logs the user in on the dispatch connection: opens the secure channel, sends the login, answers
 * the server's authentication (the password challenge 1690-1693 or the XYZ session 770-777, with
 * a second factor the user answers) and keeps the session alive with heartbeats.
 */
public class LoginProcessor implements RequestSender, ConnectionListener, AuthenticationHandler.AuthHost, UiHandler {

    static final long PING_INTERVAL_MS = 30000L;
    static final long PONG_TIMEOUT_MS = 15000L;

    private final Control m_control;
    private final ResponseSink m_user;
    private final ConnectUser m_connectUser;
    private volatile AuthenticationHandler m_auth;
    private volatile PingThread m_ping;
    private String m_serverKey;
    private String m_regionHint;

    public LoginProcessor(Control control, ResponseSink user) {
        m_control = control;
        m_user = user;
        m_connectUser = new ConnectUser(user.getUsername().toLowerCase(), user.getPassword());
    }

    public boolean isPaperUser() {
        return m_connectUser.getPaperUser() != null;
    }

    private Connection connection() {
        return m_control.getDispatchConnection();
    }

    private void fail(ConnectionFailure failure) {
        m_control.onLoginFailed(failure);
    }

    // connection events

    @Override
    public void onConnected(long connectionId, boolean isFrontend) {
        Connection connection = connection();
        connection.startSession();
        final String hello = connection.getReceiver().getSession().createInitialMessage();
        connection.send(new ConnectionMessage() {
            @Override
            public String encode() {
                return hello;
            }

            @Override
            public boolean isPersistent() {
                return true;
            }
        });
    }

    @Override
    public void onSecureConnect() {
        startSession();
    }

    @Override
    public void onRedirect(String server) {
        Logger.log("LoginProcessor: redirect to " + server + " is not followed", true);
    }

    @Override
    public void onSecureConnectError(ConnectionFailure failure) {
        fail(failure);
    }

    @Override
    public void onLog(String text) {
        Logger.log(text);
    }

    @Override
    public void onRedirectionFailed() {
        fail(new ConnectionFailure("Redirect failed"));
    }

    @Override
    public void onDisconnected(ConnectionException error, Connection connection) {
        stopHeartbeat();
        m_control.onDisconnected(error);
    }

    // what the dispatcher hands on

    @Override
    public void onLoginReply() {
        Logger.log("LoginProcessor: login reply", true);
    }

    @Override
    public void onLoggedIn(String loginToken) {
        m_control.onLoggedIn(loginToken);
        startHeartbeat();
    }

    /**
     * The challenge text starts the authentication ("stage;..."); the login parameters give the
     * protocol version and what the server asks for.
     */
    @Override
    public void onChallenge(String challenge, Map<String, String> params, String keyRing, Integer challengeNumber) {
        String version = params.get("version");
        m_control.setLoginParams(params);
        m_auth = new AuthenticationHandler(this);
        m_auth.handleAuthStart(version != null ? version : "22", challenge, params);
    }

    @Override
    public void onKeyChallenge(String keyRing, byte[] key, Integer challengeNumber, String message) {
        onAuthKey(key, AuthEncoding.Mode.KSMAG_ENCODED);
    }

    @Override
    public void onAuthKey(byte[] key, AuthEncoding.Mode mode) {
        AuthenticationHandler auth = m_auth;
        if (auth == null) {
            Logger.error("LoginProcessor: authentication packet before the authentication started");
            return;
        }
        try {
            auth.handleMessage(key, key.length);
        } catch (Exception e) {
            fail(new ConnectionFailure("Authentication failed: " + e.getMessage()));
        }
    }

    @Override
    public void onFlaggedLogin() {
        fail(new ConnectionFailure("The login is flagged by the server"));
    }

    @Override
    public void onAccountMessage(AccountMessage message) {
        Logger.log("LoginProcessor: account message " + message, true);
        m_control.onAccounts(message.getAccounts());
        m_control.setBrokerCode(message.getBrokerCode());
    }

    @Override
    public void setServerKey(String serverKey) {
        m_serverKey = serverKey;
    }

    @Override
    public void setRegionHint(String regionHint) {
        m_regionHint = regionHint;
    }

    @Override
    public void onFailure(ConnectionFailure failure) {
        fail(failure);
    }

    // requests

    @Override
    public void startSession() {
        LoginRequest request = new LoginRequest(m_control.nextRequestId(), null, null);
        m_control.send(LoginMessage.buildLoginMessage(m_user, System.currentTimeMillis(), false, "", false, null, request,
                false, false, m_control.getLoginFeatureIds() != null ? ValueEncoder.fromList(m_control.getLoginFeatureIds()) : null,
                m_control.isReadOnlyLogin(), null, null, false), null);
    }

    @Override
    public void endSession() {
        m_control.send(LoginMessage.createResetMessage(), null);
    }

    @Override
    public void startHeartbeat() {
        stopHeartbeat();
        m_ping = new PingThread(PING_INTERVAL_MS, PONG_TIMEOUT_MS, "PING");
        m_ping.start();
    }

    @Override
    public void stopHeartbeat() {
        PingThread ping = m_ping;
        m_ping = null;
        if (ping != null) {
            ping.destroy();
        }
    }

    @Override
    public void sendText(final String message) {
        connection().send(new ConnectionMessage() {
            @Override
            public String encode() {
                return message;
            }
        });
    }

    @Override
    public void sendBinaryMessage(String username, byte[] data, Integer requestId, String type) {
        m_control.send(LoginMessage.buildAuthMessage(System.currentTimeMillis(), username, data, null,
                type != null ? Integer.valueOf(type) : null), null);
    }

    @Override
    public void sendSignedMessage(byte[] data, LoginRequest.Payload payload) {
        connection().send(LoginMessage.wrapRawMessage(data));
    }

    @Override
    public void sendOrderRequest(String ticket) {
        sendText(ticket);
    }

    @Override
    public void sendRequest(AccountUpdate update) {
        Logger.log("LoginProcessor: account update " + update, true);
    }

    @Override
    public void sendCredentials(ConnectionFailure connectionFailure) {
        fail(connectionFailure);
    }

    @Override
    public void sendFormRequest(String url, Map<String, String> map, String s, Integer requestId) {
        Logger.log("LoginProcessor: form request " + url, true);
    }

    @Override
    public void sendAccountRequest(String account) {
        Logger.log("LoginProcessor: account request " + account, true);
    }

    // the authentication's host

    @Override
    public UiHandler getUiHandler() {
        return this;
    }

    @Override
    public void setPasswordExpiry(long ndays) {
        Logger.log("LoginProcessor: the password expires in " + ndays + " days", true);
    }

    @Override
    public void selectAuthMethod(AuthMethodCallback callback) {
        callback.onMethods(m_connectUser.getAuthMethods());
    }

    @Override
    public void sendPlainStringChallenge(StringChallengeRequest request) {
        m_control.onChallenge(request);
    }

    @Override
    public void sendStringChallenge(StringChallengeRequest request, boolean isWWW) {
        m_control.onChallenge(request);
    }

    @Override
    public void selectToken(TokenSelection selection) {
        selection.onSelected(selection.getTokens().get(0));
    }

    @Override
    public void setAuthParams(BaseAuthenticationHandler.AuthParams params) {
    }

    @Override
    public void sendByteChallenge(ByteChallengeRequest request) {
        m_control.onChallenge(request);
    }

    @Override
    public void sendExtendedChallenge(ExtendedChallengeRequest request) {
        m_control.onChallenge(request);
    }

    @Override
    public void showError(String msg) {
        fail(LoginErrorCode.SSL_CONFIRM_REQUIRED.getDescription().equals(msg) ? LoginErrorCode.SSL_CONFIRM_REQUIRED : new ConnectionFailure(msg));
    }

    /**
     * Sends an authentication packet, framed with "#%#%" and its length, in a FIX "8=1" frame.
     */
    @Override
    public void sendData(byte[] packet) {
        connection().send(LoginMessage.wrapRawMessage(AuthenticationHandler.wrapPacket(packet)));
    }

    @Override
    public boolean isReconnectAllowed() {
        return true;
    }

    @Override
    public ConnectUser getConnectUser() {
        return m_connectUser;
    }

    @Override
    public String getUserName() {
        return m_connectUser.getOriginalUser();
    }

    @Override
    public void finishAuth() {
        Logger.log("LoginProcessor: authentication finished", true);
    }

    @Override
    public void completeChallenge() {
    }

    @Override
    public SoftToken getSoftToken() {
        return null;
    }

    @Override
    public boolean hasFallback() {
        return false;
    }

    @Override
    public AuthMethodMap getFallbackMethods() {
        return null;
    }

    // what the user is shown

    @Override
    public void setProgress(int percent) {
    }

    @Override
    public void onMessageProcessed() {
    }

    @Override
    public void onAuthFailed() {
        // the server's own text, when it sent one, stays the reported failure
        if (m_control.getLoginFailure() == null) {
            fail(new ConnectionFailure("The user name or the password is wrong"));
        }
    }

    @Override
    public void onLoginStarted() {
    }

    @Override
    public void onLoginDone() {
    }

    @Override
    public void showInfo(String message) {
        Logger.log(message, true);
    }

    @Override
    public void showAuthError(AuthSession.AuthError error) {
        if (error != AuthSession.AuthError.SILENT) {
            fail(new ConnectionFailure(error.name()));
        }
    }

    @Override
    public void showFailure(ConnectionFailure failure) {
        fail(failure);
    }
}
