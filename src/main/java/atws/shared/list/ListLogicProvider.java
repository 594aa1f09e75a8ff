package atws.shared.list;

import android.app.Activity;
import android.widget.ListView;

/**
 * What holds a list that a ListLogic fills: its screen, its list view, the subscription that brings its rows and the
 * list logic it was given.
 */
public interface ListLogicProvider {
    Activity getActivity();

    ListView getListView();

    ListSubscription getSubscription();

    ListLogic getListLogic();
}
