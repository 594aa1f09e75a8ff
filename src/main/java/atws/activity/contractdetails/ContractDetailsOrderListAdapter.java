/*
 * Table model for the contract details orders list, with one live order column and a header row.
 * After every refresh or source change it compares the row count with the last count handled. On a
 * change it posts a call to the UI thread that has the activity update what it shows.
 */
package atws.activity.contractdetails;

import android.app.Activity;

import atws.activity.orders.OrdersTableActivity;
import atws.app.R;
import atws.shared.activity.liveorders.LiveOrdersSource;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableRow;
import atws.shared.ui.table.TableModel;

/**
 * Orders table of the contract details screen;
 * refreshes the owning activity when the order count changes
 */
public class ContractDetailsOrderListAdapter extends TableModel {


    /**
     * -1 matches no row count, so the first update always reaches the activity.
     */
    private int lastCount = -1;

    public ContractDetailsOrderListAdapter(Activity a, LiveOrdersSource source) {
        super(a, source, R.layout.contract_details_order_row_new, new TableColumn[] { new ContractDetailsActivity.LiveOrderColumn() });
    }

    @Override
    public boolean hasHeader() {
        return true;
    }

    @Override
    protected TableRow createRow(TableModel tableModel) {
        return null;
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        updateOrderCount();
    }

    @Override
    public void onSourceChanged() {
        super.onSourceChanged();
        updateOrderCount();
    }

    private void updateOrderCount() {
        final int count = getCount();
        if (count != lastCount) {
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The owning activity must be an OrdersTableActivity, or this cast throws
                    // ClassCastException.
                    final OrdersTableActivity currentActivity = (OrdersTableActivity)getActivity();
                    currentActivity.refreshVisibility();
                    lastCount = count;
                }
            });
        }
    }
}
