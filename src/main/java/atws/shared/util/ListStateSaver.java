package atws.shared.util;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

/**
 * Keeps a list's scroll position (its first visible row and that row's offset) across a saved
 * state or the screen's intent, and puts the list back there.
 */
public class ListStateSaver {
    private static final String POSITION = "atws.list.position";
    private static final String OFFSET = "atws.list.offset";

    private final ListView m_listView;

    public ListStateSaver(ListView listView) {
        m_listView = listView;
    }

    public void saveState(Bundle state) {
        View first = m_listView.getChildAt(0);
        state.putInt(POSITION, m_listView.getFirstVisiblePosition());
        state.putInt(OFFSET, first == null ? 0 : first.getTop() - m_listView.getPaddingTop());
    }

    /**
     * Puts the list where the state says; a null state or one without a position changes nothing.
     */
    public void restoreState(Bundle state) {
        if (state != null && state.containsKey(POSITION)) {
            m_listView.setSelectionFromTop(state.getInt(POSITION), state.getInt(OFFSET));
        }
    }

    /**
     * Keeps the position in the screen's intent, so the screen comes back to it when it is opened
     * again with that intent.
     */
    public void storeInIntent(Intent intent) {
        Bundle state = new Bundle();
        saveState(state);
        intent.putExtras(state);
    }
}
