package atws.shared.app;

import atws.shared.bulletin.LastReadBulletin;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.UserPersistentStorage;

/**
 * A bulletin the server sent (its id and text); read once it is the last bulletin the user read.
 */
public class FyiBulletin {

    private final String m_id;
    private final String m_text;

    public FyiBulletin(String id, String text) {
        m_id = id;
        m_text = text;
    }

    public String getId() {
        return m_id;
    }

    public String getText() {
        return m_text;
    }

    /**
     * The bulletin as the drawer lists it (itself).
     */
    public FyiBulletin getItem() {
        return this;
    }

    public boolean isRead() {
        ActivityTracker user = UserPersistentStorage.getInstance();
        LastReadBulletin last = user != null ? user.getLastReadBulletin() : null;
        return last != null && m_id.equals(last.getId());
    }
}
