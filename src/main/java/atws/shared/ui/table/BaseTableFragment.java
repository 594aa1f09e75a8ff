package atws.shared.ui.table;

import atws.shared.app.AppState;

import data.table.TableRow;

import java.util.ArrayList;
import java.util.List;

/**
 * The model of a table that a screen shows: its rows and its title (shown while there are none). It lives while the
 * screen's page is subscribed, shown from subscribe to unsubscribe; the list view that shows it attaches itself.
 */
public class BaseTableFragment<T extends TableRow> {
    private final List<T> m_items = new ArrayList<>();
    private TableModel<T> m_listView;
    private String m_title;

    public BaseTableFragment(TableModel<T> listView) {
        m_listView = listView;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String title) {
        m_title = title;
    }

    public List<T> getItems() {
        return m_items;
    }

    public TableModel<T> getListView() {
        return m_listView;
    }

    void setListView(TableModel<T> listView) {
        m_listView = listView;
    }

    /**
     * Redraws the rows in the list view.
     */
    public void notifyDataChanged() {
        if (m_listView != null) {
            m_listView.notifyDataSetChanged();
        }
    }

    public void clearItems() {
        m_items.clear();
        if (m_listView != null) {
            m_listView.onDataReset();
        }
    }

    protected void runOnUi(Runnable runnable) {
        AppState.runOnUi(runnable);
    }

    public void subscribe() {
        onShow();
    }

    public void unsubscribe() {
        onHide();
    }

    public void onShow() {
    }

    public void onHide() {
    }
}
