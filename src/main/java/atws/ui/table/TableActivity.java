package atws.ui.table;

import android.widget.ListView;

import contract.ContractId;

import atws.activity.base.BaseActivity;
import atws.shared.activity.base.PageType;
import atws.shared.chart.XScroll;
import atws.shared.ui.table.AdapterModel;
import atws.shared.ui.table.TableController;
import atws.shared.ui.table.TableRowSource;

/**
 * A screen that shows a table in its list view: the list, the table's model, controller and helper, its rows' source,
 * the contract it is about and its horizontal scroll; each table screen gives those it has.
 */
public abstract class TableActivity<T extends PageType<?>> extends BaseActivity<T> {

    protected TableController getTableController() {
        return null;
    }

    protected AdapterModel getAdapterModel() {
        return null;
    }

    public TableRowSource getRowSource() {
        return null;
    }

    /** The id of the table's list view. */
    protected int getListId() {
        return android.R.id.list;
    }

    protected int getListViewId() {
        return getListId();
    }

    protected boolean hasOptionsMenu() {
        return false;
    }

    public ListView getListView() {
        return getTableListView();
    }

    protected ListView getTableListView() {
        return (ListView) findViewById(getListViewId());
    }

    public ContractId getContractId() {
        return null;
    }

    public XScroll getScroll() {
        return null;
    }

    /** The helper of the screen's table (each table screen has its own kind). */
    public Object getTableHelper() {
        return null;
    }
}
