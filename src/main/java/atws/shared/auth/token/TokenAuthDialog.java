package atws.shared.auth.token;

import android.support.v4.app.FragmentManager;

import com.connection.auth2.AuthTokenList;

import login.LoginResult;

/**
 * Asks the device owner (fingerprint or screen lock) to unlock the tokens of a token (TST) login; the result holds
 * the tokens unlocked, none when the check failed.
 */
public abstract class TokenAuthDialog {

    private final AuthTokenList m_available;
    private final FragmentManager m_fragmentManager;
    private int m_port;
    private String m_keyId;
    private String m_token;

    protected TokenAuthDialog(AuthTokenList available, FragmentManager fragmentManager) {
        m_available = available;
        m_fragmentManager = fragmentManager;
    }

    public abstract void onResult(LoginResult loginResult);

    public void setPort(int port) {
        m_port = port;
    }

    public void setKeyId(String keyId) {
        m_keyId = keyId;
    }

    public void setToken(String token) {
        m_token = token;
    }

    public void show() {
        new FingerprintAuth(m_fragmentManager, new AuthCallback() {
            private long m_uid;

            @Override
            public long getUid() {
                return m_uid;
            }

            @Override
            public void onSuccess(long uid) {
                onResult(new LoginResult(m_keyId, m_token, m_available));
            }

            @Override
            public void showError(String errorMessage, long uid, boolean withRetry) {
                onResult(null);
            }

            @Override
            public void setUid(long uid) {
                m_uid = uid;
                onResult(new LoginResult(m_keyId, m_token, m_available));
            }
        }).authenticate();
    }
}
