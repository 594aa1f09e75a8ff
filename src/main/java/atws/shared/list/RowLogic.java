package atws.shared.list;

import android.app.Activity;

/**
 * What a list does with its rows: takes them from the source into its table and tells its adapter.
 */
public class RowLogic {

    private final Activity m_activity;
    private final ListTable m_table;
    private final ListLogicProvider m_provider;

    public RowLogic(Activity activity, ListTable table, ListLogicProvider provider) {
        m_activity = activity;
        m_table = table;
        m_provider = provider;
    }

    public Activity getActivity() {
        return m_activity;
    }

    public ListTable getTable() {
        return m_table;
    }

    public ListLogicProvider getProvider() {
        return m_provider;
    }

    /** The source's rows changed: the table takes them. */
    public void onRowsChanged() {
        ListSubscription subscription = m_provider.getSubscription();
        m_table.setRows(subscription != null ? subscription.getRows() : null);
    }
}
