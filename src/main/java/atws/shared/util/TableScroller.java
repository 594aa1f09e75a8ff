package atws.shared.util;

import android.content.Intent;
import android.widget.ListView;

/**
 * The scroll position of a table's list (a ListStateSaver); the table takes it back from its
 * screen's intent after a reload.
 */
public class TableScroller extends ListStateSaver {

    public TableScroller(ListView listView) {
        super(listView);
    }

    /**
     * Keeps the current position in the intent, where restoreState(intent extras) finds it once
     * the table has loaded again.
     */
    public void restoreFromIntent(Intent intent) {
        storeInIntent(intent);
    }
}
