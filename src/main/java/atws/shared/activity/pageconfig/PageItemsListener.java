package atws.shared.activity.pageconfig;

import android.util.Pair;

import java.util.List;

public interface PageItemsListener {
    /**
     * Receives the loaded items as a list of raw Pair objects.
     */
    void onItemsLoaded(List<? extends Pair> item);

    /** The page's items, each a title with its enabled flag (onItemsLoaded, under the contract details' name). */
    default void setItems(List<Pair<String, Boolean>> items) {
        onItemsLoaded(items);
    }
}
