package atws.shared.activity.base;

import android.app.Activity;

import columns.ColumnSet;
import contract.ContractId;
import rowdata.key.RowKey;

/**
 * The keyed subscription of a table page (watchlist, portfolio, trades, scanner): the key is the
 * contract of the selected row; a row can be expanded to show its details. The page is told of
 * each change, and a bound screen that is a {@link PageTabCallback} hears of the selection.
 */
public class PageTabListener<T extends Activity> extends KeyedSubscription<T, ContractId, RowKey> implements RowStateProvider<ContractId, RowKey>,
        DataSource<ContractId, RowKey> {

    private final PageType<?> m_owner;
    private T m_activity;
    private Object m_expandedKey;
    private Object m_expandedModel;
    private Object m_currentItem;

    public PageTabListener(PageType<?> owner) {
        m_owner = owner;
    }

    /**
     * A screen that shows a table page.
     */
    public interface PageTabCallback {
        /**
         * The selected contract changed.
         */
        default void onContractSelected(ContractId contractId) {
        }

        /**
         * The user sorted the page's table.
         */
        default void onSortChanged(atws.shared.ui.table.SortEvent event) {
        }

        /**
         * The user changed a filter of the page's table.
         */
        default void onFilterChanged(String filterId, app.parse.NameValue value) {
        }

        /**
         * The page's table can be filtered.
         */
        default boolean supportsFilters() {
            return false;
        }

        /**
         * A message for the screen arrived (its type and its name and value).
         */
        default void onMessageReceived(String messageType, app.parse.NameValue message) {
        }

        /**
         * Whether a tap on a row opens it.
         */
        default boolean isRowClickEnabled() {
            return false;
        }

        /**
         * Brings the row at the position into view.
         */
        default void scrollToRow(int position) {
        }
    }

    public PageType<?> getOwner() {
        return m_owner;
    }

    public T getActivity() {
        return m_activity;
    }

    /**
     * The columns the page's rows ask for.
     */
    protected ColumnSet getColumns() {
        return new ColumnSet();
    }

    protected ColumnSet getColumnSet() {
        return getColumns();
    }

    public Object getCurrentItem() {
        return m_currentItem;
    }

    /**
     * Selects a row's contract: the subscription moves to that key.
     */
    public void selectContract(ContractId contractId) {
        m_currentItem = contractId;
        if (contractId != null) {
            changeKey(contractId, getParam());
        }
        if (m_activity instanceof PageTabCallback) {
            ((PageTabCallback) m_activity).onContractSelected(contractId);
        }
    }

    public Object getExpandedKey() {
        return m_expandedKey;
    }

    /**
     * What the page shows besides its rows: the selected contract and the expanded row.
     */
    public state.PageState getState() {
        return new state.PageState(m_currentItem, m_expandedKey);
    }

    /**
     * Shows the state again: its contract selected and its row expanded.
     */
    public void applyState(state.PageState state) {
        if (state != null) {
            if (state.getCurrentItem() instanceof ContractId) {
                selectContract((ContractId) state.getCurrentItem());
            }
            if (state.getExpandedKey() != null) {
                expand(state.getExpandedKey(), m_expandedModel);
            }
        }
    }

    public Object getExpandedModel() {
        return m_expandedModel;
    }

    /**
     * Expands the row of the key (one row at a time), with the model of its details.
     */
    public void expand(Object key, Object model) {
        m_expandedKey = key;
        m_expandedModel = model;
        m_owner.onUpdate();
    }

    /**
     * Collapses the row of the key when it is the expanded one (any row when force is set).
     */
    public void collapse(Object key, boolean force) {
        if (force || (key != null && key.equals(m_expandedKey))) {
            m_expandedKey = null;
            m_expandedModel = null;
            m_owner.onUpdate();
        }
    }

    @Override
    public void bindActivity(T activity) {
        m_activity = activity;
    }

    @Override
    public void unbindActivity(T activity) {
        if (m_activity == activity) {
            m_activity = null;
        }
    }

    @Override
    protected void doSubscribe() {
        m_owner.onUpdate();
    }

    @Override
    protected void doUnsubscribe(ContractId oldKey) {
        if (oldKey != null && oldKey.equals(m_expandedKey)) {
            m_expandedKey = null;
            m_expandedModel = null;
        }
    }
}
