package state;

/**
 * What a table page shows besides its rows, kept to restore it: the selected item and the
 * expanded row's key.
 */
public class PageState {

    private final Object m_currentItem;
    private final Object m_expandedKey;

    public PageState(Object currentItem, Object expandedKey) {
        m_currentItem = currentItem;
        m_expandedKey = expandedKey;
    }

    public Object getCurrentItem() {
        return m_currentItem;
    }

    public Object getExpandedKey() {
        return m_expandedKey;
    }
}
