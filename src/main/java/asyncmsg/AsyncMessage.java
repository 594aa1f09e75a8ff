package asyncmsg;

/**
 * A message the server or the app sends to the user while the session runs, shown in the async message dialog.
 */
public class AsyncMessage {

    private final String m_id;
    private final String m_title;
    private final String m_text;
    private final boolean m_blocking;
    private final boolean m_sticky;
    private final boolean m_suppressible;
    private final Boolean m_suppressDefault;
    private final String m_moreInfoUrl;

    public AsyncMessage(String id, String title, String text, boolean blocking, boolean sticky, boolean suppressible,
            Boolean suppressDefault, String moreInfoUrl) {
        m_id = id;
        m_title = title;
        m_text = text;
        m_blocking = blocking;
        m_sticky = sticky;
        m_suppressible = suppressible;
        m_suppressDefault = suppressDefault;
        m_moreInfoUrl = moreInfoUrl;
    }

    public String getId() {
        return m_id;
    }

    public String getTitle() {
        return m_title;
    }

    public String getText() {
        return m_text;
    }

    public boolean isBlocking() {
        return m_blocking;
    }

    public boolean isSticky() {
        return m_sticky;
    }

    public boolean isSuppressible() {
        return m_suppressible;
    }

    public Boolean getSuppressDefault() {
        return m_suppressDefault;
    }

    public String getMoreInfoUrl() {
        return m_moreInfoUrl;
    }
}
