package atws.shared.activity.base;

/**
 * Where a screen is in its life: created, resumed, paused, its state saved (from then on it counts
 * as stopped until it resumes), finishing, destroyed.
 */
public class ActivityStateTracker {

    private boolean m_created;
    private boolean m_resumed;
    private boolean m_saved;
    private boolean m_finishing;
    private boolean m_destroyed;

    public void onCreate() {
        m_created = true;
    }

    public void onResume() {
        m_resumed = true;
        m_saved = false;
    }

    public void onPause() {
        m_resumed = false;
    }

    public void onSaveInstanceState() {
        m_saved = true;
    }

    public void onFinish() {
        m_finishing = true;
    }

    public void onDestroy() {
        m_resumed = false;
        m_destroyed = true;
    }

    public boolean isSaved() {
        return m_saved;
    }

    public boolean isStopped() {
        return m_saved && !m_resumed;
    }

    public boolean isDestroyed() {
        return m_destroyed;
    }

    @Override
    public String toString() {
        return "created=" + m_created + " resumed=" + m_resumed + " saved=" + m_saved + " finishing=" + m_finishing
                + " destroyed=" + m_destroyed;
    }
}
