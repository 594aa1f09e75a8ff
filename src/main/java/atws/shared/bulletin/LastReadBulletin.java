package atws.shared.bulletin;

/**
 * The id of the last bulletin the user read; null when none was read.
 */
public class LastReadBulletin {

    private final String m_id;

    public LastReadBulletin(String id) {
        m_id = id;
    }

    public String getId() {
        return m_id;
    }

    public String serialize() {
        return m_id;
    }
}
