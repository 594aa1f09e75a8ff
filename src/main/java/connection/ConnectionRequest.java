package connection;

import com.connection.connect.ConnectionTarget;

/**
 * A request to the connection layer: an action (RESTORE brings a dropped session back) on a target (the primary
 * connection when none is named), with the attempt it is.
 */
public class ConnectionRequest {
    private final ConnectionTarget m_target;
    private final String m_action;
    private final int m_attempt;

    private ConnectionRequest(ConnectionTarget target, String action, int attempt) {
        m_target = target;
        m_action = action;
        m_attempt = attempt;
    }

    public static ConnectionRequest create(ConnectionTarget target, String action, int attempt) {
        return new ConnectionRequest(target, action, attempt);
    }

    public ConnectionTarget getTarget() {
        return m_target;
    }

    public String getAction() {
        return m_action;
    }

    @Override
    public String toString() {
        return m_action + "#" + m_attempt + (m_target != null ? "@" + m_target : "");
    }
}
