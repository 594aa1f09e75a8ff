package atws.shared.app;

import com.connection.auth2.TokenEntry;

/**
 * The login token kept to reuse the session (the persistent tokens of the client).
 */
public class AppSession {

    private volatile TokenEntry m_entry;

    public TokenEntry getEntry() {
        return m_entry;
    }

    public void setEntry(TokenEntry entry) {
        m_entry = entry;
    }

    public boolean hasTokens() {
        TokenEntry entry = m_entry;
        return entry != null && !entry.getTokenData().isInvalid();
    }

    public void clear() {
        m_entry = null;
    }

    public void reset() {
        clear();
    }
}
