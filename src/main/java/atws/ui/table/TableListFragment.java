package atws.ui.table;

import android.os.Bundle;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.PageType;
import atws.shared.ui.table.TableAdapter;

/**
 * A fragment that shows a table in its list view: its adapter and list view's id, its page; it keeps its state.
 */
public abstract class TableListFragment<T> extends BaseFragment<T> {

    protected TableAdapter getAdapter() {
        return null;
    }

    protected int getListViewId() {
        return android.R.id.list;
    }

    public PageType.BaseActivityType getPageId() {
        return null;
    }

    /** Shows the content again (the table's rows) when the fragment comes back. */
    public void resumeContent() {
        TableAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected void saveState(Bundle saveTo) {
    }
}
