package atws.shared.auth.token;

import atws.shared.app.BaseClient;
import atws.shared.persistent.AppPersistentSettings;

import com.connection.auth2.AuthCallback;
import com.connection.auth2.TokenEntry;

/**
 * The token of the logged in session, kept while it lasts, and the client's token authenticator: it hands the
 * tokens the client holds to a session that must log in again. timeoutMinutes is how long a session may stay unused
 * in the background before it is logged out.
 */
public class SessionTokens implements TokenHolder {

    public static long timeoutMinutes = 30;

    private volatile TokenEntry m_entry;

    public TokenEntry getEntry() {
        return m_entry;
    }

    public void clear() {
        m_entry = null;
    }

    public void reset() {
        clear();
    }

    @Override
    public boolean isValid() {
        TokenEntry entry = m_entry;
        return entry != null && !entry.getTokenData().isInvalid();
    }

    /**
     * The session is over: its token is no longer offered.
     */
    public void clearSession() {
        clear();
    }

    /**
     * The tokens the client holds (BaseClient.collectAuthTokens), none when it holds none.
     */
    public void requestTokens(AuthCallback callback) {
        callback.onTokens(BaseClient.getInstance().collectAuthTokens());
    }

    /**
     * The token login is switched on in the app's settings.
     */
    public boolean isSettingsFlagSet() {
        return AppPersistentSettings.instance.isSsoEnabled();
    }
}
