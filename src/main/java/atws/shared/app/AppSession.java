package atws.shared.app;

import com.connection.auth2.TokenEntry;

/**
 * The login token kept to reuse the session (the persistent tokens of the client).
 */
public class AppSession {

    /**
     * The read-only session limit (minutes) at which the Configuration screen turns express login on with the key
     * dialog rather than the read-only key dialog; the code names it only by its letter: 0, no read-only time.
     */
    public static final Integer a = 0;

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

    /**
     * The login no longer goes by the kept token (express login): it is dropped.
     */
    public void disableExpressLogin() {
        clear();
    }

    /**
     * Whether the app's session is online now (the app controller's view of its connection).
     */
    public Status getStatus() {
        return atws.shared.services.ServiceLocator.isInitialized() && atws.shared.services.ServiceLocator.getAppController().isOnline()
                ? Status.ONLINE : Status.OFFLINE;
    }

    public enum Status {
        ONLINE, OFFLINE;

        public boolean isOnline() {
            return this == ONLINE;
        }
    }
}
