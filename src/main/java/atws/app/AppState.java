package atws.app;

import account2.Control;

/**
 * The app's session state as the screens follow it: whether a session is active, and a request to reset the login
 * form (after the session ended).
 */
public class AppState {

    private volatile boolean m_active;
    private volatile boolean m_resetRequested;

    public boolean isActive() {
        return m_active;
    }

    /**
     * Follows the session: active while logged in; a session that ended asks the login form to reset.
     */
    public void refreshState() {
        boolean active = Control.getInstance().isLoggedIn();
        if (m_active && !active) {
            m_resetRequested = true;
        }
        m_active = active;
    }

    public void update() {
        refreshState();
    }

    public void refresh() {
        refreshState();
    }

    public void reset() {
        m_active = false;
    }

    public boolean isResetRequested() {
        return m_resetRequested;
    }

    public void setResetRequested(boolean resetRequested) {
        m_resetRequested = resetRequested;
    }
}
