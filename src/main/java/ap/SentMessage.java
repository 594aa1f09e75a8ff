package ap;

/**
 * A message sent on the trading connection, known by its request id (the replies carry it).
 */
public class SentMessage {
    private final String m_requestId;

    public SentMessage(String requestId) {
        m_requestId = requestId;
    }

    public String getRequestId() {
        return m_requestId;
    }
}
