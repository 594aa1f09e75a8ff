package atws.shared.activity.watchlistsync;

import java.util.List;

/**
 * The watchlists of one source offered for import.
 */
public class WatchlistGroup {
    private final List<WatchlistSelection> m_selections;

    public WatchlistGroup(List<WatchlistSelection> selections) {
        m_selections = selections;
    }

    public List<WatchlistSelection> getSelections() {
        return m_selections;
    }
}
