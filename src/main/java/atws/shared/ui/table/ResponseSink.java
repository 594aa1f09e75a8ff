package atws.shared.ui.table;

import android.widget.ListView;

/**
 * A list adapter (of rows of type T) that paces its updates: it shows changes at most once in the pace the list
 * gives it (slower while the user scrolls) and updates only the rows in view.
 */
public interface ResponseSink<T> {
    void setPace(long paceMs);

    void onVisibleItemsChanged(int firstVisibleItem, int visibleItemCount);

    void setListView(ListView listView);
}
