/*
 * Wraps a component view whose table columns are managed by a TableColumnHelper keyed to the
 * contract-details column set. Any record set as the data source is passed to that helper.
 */
package atws.activity.orders;

import android.app.Activity;
import android.view.View;

import account2.ContractRecord;

import atws.activity.contractdetails2.ContractDetailsColumns;
import atws.activity.contractdetails2.TableColumnHelper;
import atws.shared.ui.BaseComponentView;

import columns.ColumnSet;

public class OrdersTableView extends BaseComponentView {

  private TableColumnHelper tableHelper;

  public OrdersTableView(Activity activity, View content, int layout, int tableInfoViewId, String tag, boolean hasContractName) {
    super(content, layout, tableInfoViewId, tag, hasContractName);
    tableHelper = new TableColumnHelper(activity, getTableView(), ContractDetailsColumns.COLUMNS_KEY, TableColumnHelper.ColumnType.VALUE_TYPE);
  }

  @Override
  protected void setupViews() {
    super.setupViews();
    // Settings are applied after the base setup has run.
    applySettings();
  }

  public void setDataSource(ContractRecord record) {
    if (tableHelper != null) {
      tableHelper.setRecord(record);
    }
  }

  public ColumnSet getDefaultSettings() {
    // The default columns come from the same key the helper is built with.
    return ContractDetailsColumns.getColumnSet(ContractDetailsColumns.COLUMNS_KEY);
  }

}
