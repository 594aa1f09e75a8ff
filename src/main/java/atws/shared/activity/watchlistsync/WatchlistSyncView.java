package atws.shared.activity.watchlistsync;

import android.app.Activity;

import atws.shared.persistent.PersistentQuotesPage;

import java.util.Vector;

/**
 * The watchlist sync screen as its page and helper use it.
 */
public interface WatchlistSyncView {

    Activity getActivity();

    void refresh();

    boolean isShowing();

    void setState(int state);

    void setEnabled(boolean enabled);

    void release();

    void setQuotes(Vector<PersistentQuotesPage> qpages, boolean force);
}
