package account2;

import java.lang.ref.WeakReference;

/**
 * The session's requests as the screens see them: the screen in front that their answers go to (attached when it
 * is created, detached when it finishes), and whether the app's usage data is sent with them (the login options'
 * telemetry switch, a/a(boolean)).
 */
public class PendingRequests {

    private volatile WeakReference<Object> m_screen = new WeakReference<Object>(null);
    private volatile boolean m_telemetry;

    public void attach(Object screen) {
        m_screen = new WeakReference<Object>(screen);
    }

    /**
     * Only the screen attached last is detached; an older one finishing leaves the newer in place.
     */
    public void detach(Object screen) {
        if (m_screen.get() == screen) {
            m_screen = new WeakReference<Object>(null);
        }
    }

    public Object getScreen() {
        return m_screen.get();
    }

    public boolean a() {
        return m_telemetry;
    }

    public void a(boolean telemetry) {
        m_telemetry = telemetry;
    }
}
