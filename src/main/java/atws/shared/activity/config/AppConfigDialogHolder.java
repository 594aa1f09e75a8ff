package atws.shared.activity.config;

import android.util.Pair;

import java.util.List;

/**
 * A page's menu whose items are enabled or not as the page finds out: each pair names an item and
 * says whether it is enabled.
 */
public interface AppConfigDialogHolder {

    void onItemsLoaded(List<Pair> items);
}
