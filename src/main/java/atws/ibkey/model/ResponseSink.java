package atws.ibkey.model;

/**
 * The state of an IB Key model: the id it was created for, and whether an action it started still
 * waits for its response. Starting an action asks whether the state is ready and marks it waiting.
 */
public class ResponseSink {
    private final String m_stateId;
    private boolean m_pending;

    public ResponseSink(String stateId) {
        m_stateId = stateId;
    }

    public String getStateId() {
        return m_stateId;
    }

    public synchronized boolean isResponseReady() {
        boolean ready = !m_pending;
        m_pending = true;
        return ready;
    }

    public synchronized boolean hasPendingResponse() {
        return m_pending;
    }

    @Override
    public String toString() {
        return " state=" + m_stateId + (m_pending ? " pending" : "");
    }
}
