package atws.shared.activity.alerts;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

/**
 * A screen holding the condition list, its empty view and its adapter.
 */
public interface ConditionListScreen {
    ListView getListView();

    View getEmptyView();

    ConditionAdapter getAdapter();

    Activity getActivity();

    <T extends View> T findViewById(int id);

    ConditionRowHost createAdapter(ConditionAdapter adapter);
}
