package atws.shared.auth.token;

import android.support.v4.app.FragmentManager;

import atws.shared.activity.login.LoginActLogic;
import atws.shared.app.BaseClient;
import atws.shared.persistent.AppPersistentSettings;

import com.connection.auth2.AuthTokenSource;

import login.LoginParams;
import login.ResponseSink;

/**
 * A login screen's request for the credentials to log in with (request): the user name and password typed, as the
 * screen's logic checks them; with none typed while the client keeps a token (its token manager is ready), the
 * token login of the last user once the device owner is checked (fingerprint or screen lock, shown in the fragment
 * manager), ResponseSink.NONE when that fails. The params name the user of a full access login, when one is asked for.
 */
public abstract class TokenRequest {

    private final LoginParams m_params;
    private final FragmentManager m_fragmentManager;

    public TokenRequest(LoginParams params, FragmentManager fragmentManager) {
        m_params = params;
        m_fragmentManager = fragmentManager;
    }

    public abstract void onResponse(ResponseSink response);

    public LoginParams getParams() {
        return m_params;
    }

    /**
     * @param check the login screen's logic, which checks the fields typed (an empty one is told to the user and
     *        gives no response) and builds the credentials of the fields
     */
    public void request(String userName, String password, LoginActLogic check) {
        final BaseClient client = BaseClient.getInstance();
        boolean typed = userName != null && !userName.isEmpty();
        if (!typed && (password == null || password.isEmpty()) && client.getTokenManager().isReady()) {
            client.getTokenManager().authenticate(m_fragmentManager, new AuthCallback() {
                private long m_uid;

                @Override
                public long getUid() {
                    return m_uid;
                }

                @Override
                public void onSuccess(long uid) {
                    AppPersistentSettings settings = AppPersistentSettings.instance;
                    onResponse(new ResponseSink(settings.getLastUser(), "", new AuthTokenSource(client.collectAuthTokens()), settings.isSecureLogin()));
                }

                @Override
                public void showError(String errorMessage, long uid, boolean withRetry) {
                    onResponse(ResponseSink.NONE);
                }

                @Override
                public void setUid(long uid) {
                    m_uid = uid;
                    onSuccess(uid);
                }
            });
        } else {
            check.validateUserCredentials(new CredentialsRequest() {
                @Override
                public void deliver(ResponseSink responseSink) {
                    onResponse(responseSink);
                }
            });
        }
    }
}
