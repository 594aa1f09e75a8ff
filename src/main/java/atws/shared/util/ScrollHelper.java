package atws.shared.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Keeps a list's scroll position (its first visible row and that row's offset from the top) in a
 * saved state or in the screen's intent, and scrolls the list back there.
 */
public class ScrollHelper {

    private static final String POSITION = "atws.scroll.position";
    private static final String OFFSET = "atws.scroll.offset";

    private final ListView m_list;

    public ScrollHelper(ListView list) {
        m_list = list;
    }

    public void saveState(Bundle outState) {
        outState.putInt(POSITION, m_list.getFirstVisiblePosition());
        outState.putInt(OFFSET, getTopOffset());
    }

    public void saveToIntent(Intent intent) {
        intent.putExtra(POSITION, m_list.getFirstVisiblePosition());
        intent.putExtra(OFFSET, getTopOffset());
    }

    /**
     * Does nothing when the state holds no position.
     */
    public void restoreState(Bundle state) {
        if (state != null && state.containsKey(POSITION)) {
            m_list.setSelectionFromTop(state.getInt(POSITION), state.getInt(OFFSET));
        }
    }

    private int getTopOffset() {
        View first = m_list.getChildAt(0);
        return first != null ? first.getTop() - m_list.getPaddingTop() : 0;
    }
}
