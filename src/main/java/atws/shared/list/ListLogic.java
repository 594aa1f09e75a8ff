package atws.shared.list;

import android.app.Activity;
import android.app.Dialog;
import android.widget.AbsListView;
import android.widget.ListView;

import atws.shared.ui.table.TableModel;

/**
 * Runs a list of its holder (news, reports): its table of rows, the row logic the holder makes for it, the adapter
 * the list view shows, and whether it follows the list's scrolling.
 */
public class ListLogic {

    private final ListLogicProvider m_holder;
    private final ListTable m_table = new ListTable();
    private RowLogic m_rowLogic;
    private TableModel m_adapter;
    private boolean m_listenScroll;

    public ListLogic(ListLogicProvider holder) {
        m_holder = holder;
    }

    /** The row logic of the list; a holder gives its own. */
    protected RowLogic createRowLogic(Activity activity, ListTable table, ListLogicProvider provider) {
        return new RowLogic(activity, table, provider);
    }

    public synchronized RowLogic getRowLogic() {
        if (m_rowLogic == null) {
            m_rowLogic = createRowLogic(m_holder.getActivity(), m_table, m_holder);
        }
        return m_rowLogic;
    }

    public ListLogicProvider getListHolder() {
        return m_holder;
    }

    public ListTable getTable() {
        return m_table;
    }

    /** The list's table, which its row logic makes. */
    public TableModel getAdapter() {
        getRowLogic();
        return m_adapter;
    }

    public void setAdapter(TableModel adapter) {
        m_adapter = adapter;
    }

    /** The list's scrolling is followed from now on (its rows are loaded as they come into view). */
    public void startListenScroll() {
        m_listenScroll = true;
        ListView list = m_holder.getListView();
        if (list != null) {
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (m_adapter != null) {
                        m_adapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    public boolean isListeningScroll() {
        return m_listenScroll;
    }

    /** A dialog of the list's own (by the screen's dialog id); a news or reports list has none. */
    public Dialog createDialog(int id) {
        return null;
    }

    /** Prepares a dialog of the list's own before it shows; a news or reports list has none. */
    public void prepareDialog(int id, Dialog dialog) {
    }
}
