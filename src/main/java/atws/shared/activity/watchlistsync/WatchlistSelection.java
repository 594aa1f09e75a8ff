package atws.shared.activity.watchlistsync;

import atws.shared.persistent.PersistentQuotesPage;

/**
 * A watchlist offered for import: the page, whether the user picked it, whether it is fixed (nothing in it would
 * change), and the range of its quotes [start, end) that does not fit into the page's rows.
 */
public class WatchlistSelection {
    private final PersistentQuotesPage m_page;
    private final boolean m_selected;
    private final boolean m_fixed;
    private int m_start;
    private int m_end;

    public WatchlistSelection(PersistentQuotesPage page, boolean selected, boolean fixed) {
        m_page = page;
        m_selected = selected;
        m_fixed = fixed;
    }

    public PersistentQuotesPage getPage() {
        return m_page;
    }

    public boolean isSelected() {
        return m_selected;
    }

    public boolean isFixed() {
        return m_fixed;
    }

    public void setStart(int start) {
        m_start = start;
    }

    public void setEnd(int end) {
        m_end = end;
    }
}
