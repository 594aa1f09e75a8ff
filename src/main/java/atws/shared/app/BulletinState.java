package atws.shared.app;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The bulletins the server sent during the session, newest last.
 */
public class BulletinState {

    private final List<String> m_messages = new CopyOnWriteArrayList<String>();

    public List<String> getMessages() {
        return m_messages;
    }

    public void add(String message) {
        m_messages.add(message);
    }
}
