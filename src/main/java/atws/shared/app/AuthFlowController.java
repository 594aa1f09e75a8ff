package atws.shared.app;

import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;

import java.security.cert.X509Certificate;

import atws.shared.activity.base.BaseActivity;
import atws.shared.activity.login.LoginScreenState;

import com.connection.auth2.AuthMessage;
import com.connection.auth2.AuthStatusHandler;
import com.connection.auth2.StringChallengeRequest;
import com.connection.util.ConnectionFailure;

/**
 * The state of the login's authentication flow for the login screens: the challenge being answered, the last
 * authentication message and status listener, the demo e-mail state, and certificate problems (reported to the
 * login listener as a connection failure).
 */
public class AuthFlowController implements LoginScreenState {

    private final LoginListener m_listener;
    private final BaseActivity<?> m_screen;
    private volatile StringChallengeRequest m_challenge;
    private volatile AuthMessage m_authMessage;
    private volatile AuthStatusHandler.AuthStatusListener m_authStatus;
    private volatile DemoEmailState m_demoEmailState;
    private final CertificateHandler m_certificateHandler = new CertificateHandler();

    public AuthFlowController(LoginListener listener, BaseActivity<?> screen) {
        m_listener = listener;
        m_screen = screen;
    }

    /**
     * Reports a server certificate problem.
     */
    public class CertificateHandler {
        public void showProblem(String hostName, X509Certificate certificate, String errorMessage) {
            m_listener.onConnectionError(new ConnectionFailure(hostName + ": " + errorMessage));
        }
    }

    public CertificateHandler getCertificateHandler() {
        return m_certificateHandler;
    }

    public StringChallengeRequest getChallenge() {
        return m_challenge;
    }

    public void setChallenge(StringChallengeRequest challenge) {
        m_challenge = challenge;
    }

    public void setAuthMessage(AuthMessage message) {
        m_authMessage = message;
    }

    public void setAuthStatus(AuthStatusHandler.AuthStatusListener listener) {
        m_authStatus = listener;
    }

    public AuthStatusHandler.AuthStatusListener getAuthStatus() {
        return m_authStatus;
    }

    public boolean isFingerprintAvailable() {
        FingerprintManagerCompat manager = FingerprintManagerCompat.from(AppUtils.getContext());
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }

    /**
     * The last authentication message asked for a token.
     */
    public boolean isSoftTokenInUse() {
        AuthMessage message = m_authMessage;
        return message != null && message.isTokenRequired();
    }

    public void setDemoEmailState(DemoEmailState state) {
        m_demoEmailState = state;
    }

    public DemoEmailState.DemoEmailStatus getDemoEmailStatus(String userName) {
        DemoEmailState state = m_demoEmailState;
        return state != null && state.getUserName() != null && state.getUserName().equals(userName) ? state.getStatus()
                : DemoEmailState.DemoEmailStatus.NONE;
    }

    /**
     * Forgets the flow of an earlier login.
     */
    public void reset() {
        m_challenge = null;
        m_authMessage = null;
        m_authStatus = null;
    }
}
