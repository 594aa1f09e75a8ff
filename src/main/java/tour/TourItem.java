package tour;

/**
 * A page of a tour of the app.
 */
public class TourItem {

    private final String m_title;
    private final String m_text;

    public TourItem(String title, String text) {
        m_title = title;
        m_text = text;
    }

    public String getTitle() {
        return m_title;
    }

    public String getText() {
        return m_text;
    }
}
