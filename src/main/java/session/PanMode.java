package session;

/**
 * The session's panning state: whether the user has moved away from the live view; a new login resets it.
 */
public class PanMode {

    private volatile boolean m_panning;

    public boolean isPanning() {
        return m_panning;
    }

    public void setPanning(boolean panning) {
        m_panning = panning;
    }

    public void reset() {
        m_panning = false;
    }
}
