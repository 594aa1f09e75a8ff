package visual.icons;

/**
 * The icon of a contract: its key and the text that describes it.
 */
public class IconModel {
    private final String m_key;
    private final String m_description;

    public IconModel(String key, String description) {
        m_key = key;
        m_description = description;
    }
}
