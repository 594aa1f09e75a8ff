package atws.shared.util;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;

/**
 * Keeps a table's scroll state (its layout manager's state) in a saved state and puts the table
 * back there.
 */
public class ScrollStateManager {

    private static final String STATE = "atws.scroll.state";

    private final RecyclerView m_view;

    public ScrollStateManager(RecyclerView view) {
        m_view = view;
    }

    public void save(Bundle outState) {
        RecyclerView.LayoutManager layoutManager = m_view.getLayoutManager();
        if (outState != null && layoutManager != null) {
            outState.putParcelable(STATE, layoutManager.onSaveInstanceState());
        }
    }

    /**
     * Does nothing when the state holds none.
     */
    public void restore(Bundle state) {
        RecyclerView.LayoutManager layoutManager = m_view.getLayoutManager();
        Parcelable saved = state != null ? state.getParcelable(STATE) : null;
        if (saved != null && layoutManager != null) {
            layoutManager.onRestoreInstanceState(saved);
        }
    }
}
