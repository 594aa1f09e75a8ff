package atws.shared.app;

import atws.shared.activity.login.LoginScreenState;
import atws.shared.callback.LoginCallbackHolder;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.AuthStatusHandler;
import com.connection.auth2.AuthTokenList;
import com.connection.auth2.AuthType;
import com.connection.auth2.ByteChallengeRequest;
import com.connection.auth2.ExtendedChallengeRequest;
import com.connection.auth2.StringChallengeRequest;
import com.connection.auth2.TokenChallengeRequest;
import com.connection.auth2.TstAuthRequest;
import com.connection.util.ConnectionFailure;

import login.LoginParams;
import login.LoginResult;

/**
 * Follows the login of the session (the app's login controller): its progress, the second factor it asks for, its
 * end (logged in, or the failure), and answers what the login needs to know.
 */
public interface LoginListener {
    LoginCallbackHolder getLoginCallbacks();

    LoginResult getLoginResult();

    boolean isSilentLogin();

    void onAuthError(String message);

    void onConnectionError(ConnectionFailure failure);

    void onReconnect();

    void onCompetitionCancelled(String message);

    void onLoginCancelled();

    void onLogin(LoginParams params, AuthMessage message);

    void onProgress(int progress);

    void onSecondFactorReset();

    void onConnectionPending();

    void onPasswordExpiry(long days);

    boolean isFirstLogin();

    boolean isAuthenticated();

    boolean isSecondFactorRequired();

    boolean isRoutingEnabled();

    boolean isSoftTokenRequired();

    boolean isHardwareTokenRequired();

    AuthType getAuthType();

    void onChallengeWithFlag(StringChallengeRequest challenge, boolean isBis);

    void onExtendedChallenge(ExtendedChallengeRequest challenge);

    void onStringChallenge(StringChallengeRequest challenge);

    void onByteChallenge(ByteChallengeRequest challenge);

    void onTokenChallenge(TokenChallengeRequest challenge);

    void onTstAuth(TstAuthRequest request);

    AuthTokenList getAuthTokens();

    boolean canAutoLogin();

    boolean isAppUnlocked();

    void onAuthStatus(AuthStatusHandler.AuthStatusListener listener);

    boolean isFingerprintAvailable();

    void onReadOnlyLogin();

    boolean isFingerprintCheck();

    void onRedirect(String hostPort);

    LoginScreenState getLoginScreen();

    void onDemoEmailState(DemoEmailState state);

    DemoEmailState.DemoEmailStatus getDemoEmailStatus(String userName);

    void openContactUs();
}
