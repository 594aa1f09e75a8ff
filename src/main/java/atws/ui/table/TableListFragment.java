package atws.ui.table;

import android.os.Bundle;

import atws.activity.base.BaseFragment;
import atws.shared.activity.base.PageType;
import atws.shared.ui.table.TableModel;

/**
 * A fragment that shows a table in its list view: its adapter and list view's id, its page; it keeps its state.
 */
public abstract class TableListFragment<T> extends BaseFragment<T> {

    protected TableModel getAdapter() {
        return null;
    }

    /**
     * The page kept under the fragment's page id.
     */
    protected PageType<?> findSubscription() {
        return findSubscription(getPageId());
    }

    /**
     * The list view that shows the table (getListViewId in the fragment's view).
     */
    protected android.widget.ListView getTableListView() {
        android.view.View root = getView();
        return root != null ? (android.widget.ListView) root.findViewById(getListViewId()) : null;
    }

    /**
     * The table leaves its list view: its model stops and the list shows nothing.
     */
    public void releaseTable() {
        TableModel adapter = getAdapter();
        if (adapter != null) {
            adapter.deactivate();
        }
        android.widget.ListView list = getTableListView();
        if (list != null) {
            list.setAdapter(null);
        }
    }

    protected int getListViewId() {
        return android.R.id.list;
    }

    public PageType.BaseActivityType getPageId() {
        return null;
    }

    /** Shows the content again when the fragment comes back: a released table is back in its list view, active. */
    public void resumeContent() {
        TableModel adapter = getAdapter();
        if (adapter != null) {
            android.widget.ListView list = getTableListView();
            if (list != null && list.getAdapter() == null) {
                list.setAdapter(adapter);
            }
            adapter.activate();
        }
    }

    protected void saveState(Bundle saveTo) {
    }
}
