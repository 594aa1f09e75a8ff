package atws.shared.auth.token;

import android.content.Context;
import android.support.v4.app.FragmentManager;

import com.connection.auth2.TokenEntry;
import com.connection.auth2.TokenMap;

/**
 * The token login that the device owner unlocks: the token kept for it, and the callback of the
 * fingerprint or PIN check in progress, which the check's dialogs report to.
 */
public class TokenManager {

    private volatile TokenEntry m_entry;
    private volatile AuthCallback m_authCallback;

    public TokenEntry getEntry() {
        return m_entry;
    }

    /**
     * A token is kept, so the login may use it once the owner is checked.
     */
    public boolean isReady() {
        TokenEntry entry = m_entry;
        return entry != null && !entry.getTokenData().isInvalid();
    }

    /**
     * The callback of the owner check in progress; null when none runs.
     */
    public AuthCallback getAuthCallback() {
        return m_authCallback;
    }

    /**
     * Checks the device owner for the token login: by fingerprint where one is enrolled, else by the
     * screen lock; the check's dialogs report to the callback.
     */
    public void authenticate(FragmentManager fragmentManager, AuthCallback callback) {
        m_authCallback = callback;
        new FingerprintAuth(fragmentManager, callback).authenticate();
    }

    /**
     * The app starts with no token unlocked.
     */
    public void init(Context context) {
        reset();
    }

    /**
     * Keeps the bundle's first token for the owner to unlock, then finishes the bundle.
     */
    public void store(TokenBundle bundle) {
        TokenMap tokens = bundle.getTokens();
        m_entry = tokens.get(0);
        bundle.finish(tokens);
    }

    public void reset() {
        m_entry = null;
        m_authCallback = null;
    }
}
