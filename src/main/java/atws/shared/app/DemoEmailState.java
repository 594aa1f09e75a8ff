package atws.shared.app;

/**
 * Where a demo user's e-mail stands: the user it is for and its status.
 */
public class DemoEmailState {

    public enum DemoEmailStatus {
        NONE, PENDING, CONFIRMED
    }

    private final String m_userName;
    private final DemoEmailStatus m_status;

    public DemoEmailState(String userName, DemoEmailStatus status) {
        m_userName = userName;
        m_status = status;
    }

    public String getUserName() {
        return m_userName;
    }

    public DemoEmailStatus getStatus() {
        return m_status;
    }
}
