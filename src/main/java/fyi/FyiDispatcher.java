package fyi;

import settings.intro.BaseIntroManager;

/**
 * Hands the user's FYI notifications on: the list asks for initialCount records first and up to maxCount more at a
 * time; it keeps the FYI intros of the list and the device's push registration id ("-1" while push is off). Closed
 * at logout.
 */
public class FyiDispatcher {
    private final int m_initialCount;
    private final int m_maxCount;
    private volatile BaseIntroManager m_introStore;
    private volatile String m_registrationId;
    private volatile boolean m_closed;

    public FyiDispatcher(int initialCount, int maxCount) {
        m_initialCount = initialCount;
        m_maxCount = maxCount;
    }

    public void setIntroStore(BaseIntroManager introStore) {
        m_introStore = introStore;
    }

    public BaseIntroManager getIntroStore() {
        return m_introStore;
    }

    public void update(String registrationId) {
        m_registrationId = registrationId;
    }

    public void close() {
        m_closed = true;
    }

    @Override
    public String toString() {
        return "FyiDispatcher[" + m_initialCount + "/" + m_maxCount + " reg=" + m_registrationId + (m_closed ? " closed]" : "]");
    }
}
