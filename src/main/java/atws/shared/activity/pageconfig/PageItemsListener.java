package atws.shared.activity.pageconfig;

import android.util.Pair;

import java.util.List;

public interface PageItemsListener {
    /**
     * Receives the loaded items as a list of raw Pair objects.
     */
    void onItemsLoaded(List<? extends Pair> item);
}
