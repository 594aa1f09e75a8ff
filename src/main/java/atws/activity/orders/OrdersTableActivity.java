package atws.activity.orders;

import orders.OrderRecord;
import app.order.rules.OrderStatuses;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import utils.Logger;

import account2.Control;

import atws.activity.contractdetails.ContractDetailsOrderListAdapter;
import atws.activity.contractdetails.ContractOrdersFragment;
import atws.app.R;
import atws.shared.activity.base.PageType;
import atws.shared.activity.liveorders.LiveOrderItem;
import atws.shared.activity.liveorders.LiveOrdersModel;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.resources.StringResources;
import atws.shared.ui.TwsToolbar;
import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.TableRowSource;
import atws.shared.util.ViewUtils;
import atws.ui.table.TableActivity;

/**
 * Base for screens that list live orders. One adapter serves as the list adapter, the table model
 * and the row source.
 */
public abstract class OrdersTableActivity<T extends PageType<?>> extends TableActivity<T> {

  private ContractDetailsOrderListAdapter adapter;
  private View ordersLabel;

  @Override
  public TableRowSource getRowSource() {
    return getTableModel();
  }

  public TableModel getTableModel() {
    return adapter;
  }

  public View getOrdersLabel() {
    return ordersLabel;
  }

  /**
   * False until setupAdapter has run, and also while the adapter is empty.
   */
  public boolean hasOrders() {
    return adapter != null && adapter.getCount() > 0;
  }

  /**
   * Pushes adapter changes into the list first, then shows the orders label only while there are
   * orders.
   */
  public void refreshVisibility() {
    ViewUtils.updateListView(adapter, getListView());
    boolean visible = hasOrders();
    ViewUtils.setVisible(ordersLabel, visible);
  }

  protected void bindViews() {
    ordersLabel = findViewById(R.id.orders_label);
  }

  /**
   * The id of the list view the screen's orders show in (the table's list).
   */
  protected int getOrdersListId() {
    return super.getListId();
  }

  @Override
  protected int getListId() {
    return getOrdersListId();
  }

  /**
   * Only the first call builds the adapter. Later calls, even with another model, keep the first
   * adapter and its click listener. Registering the adapter with the model lets model updates
   * reach the list.
   */
  public void setupAdapter(LiveOrdersModel liveOrders) {
    if (adapter == null) {
      adapter = new ContractDetailsOrderListAdapter(this, liveOrders);
      liveOrders.setAdapter(adapter);
      ListView list = getListView();
      list.setAdapter(adapter);
      list.setOnItemClickListener(itemClickListener);
    }
  }

  protected void setPreviewMode(boolean readOnly) {
  }

  // the screen's hooks, under the names the order screens use

  @Override
  protected PageType<?> getDefaultController() {
    PageType<?> presenter = getBasePresenter();
    return presenter != null ? presenter : super.getDefaultController();
  }

  /**
   * The screen's page.
   */
  protected PageType getBasePresenter() {
    return getCurrentController();
  }

  /**
   * The page kept for this screen from before (a configuration change), or null.
   */
  @SuppressWarnings("unchecked")
  protected T createController() {
    return (T) restoredSubscription();
  }

  @Override
  protected void onCreateGuarded(Bundle savedInstanceState) {
    onCreateGuarded2(savedInstanceState);
  }

  protected void onCreateGuarded2(Bundle savedInstanceState) {
  }

  /**
   * Each time the screen shows: its page is attached.
   */
  @Override
  protected void onShowDelegate() {
    onResumeGuarded();
  }

  protected void onResumeGuarded() {
    super.onShowDelegate();
    if (getBaseDelegate() != null) {
      getBaseDelegate().onActivityResume();
    }
  }

  @Override
  protected void onSaveInstanceStateGuarded(Bundle outState) {
    saveState(outState);
  }

  protected void saveState(Bundle outState) {
  }

  @Override
  protected void onActivityResultGuarded(int requestCode, int resultCode, Intent data) {
    onResultReceived(requestCode, resultCode, data);
  }

  protected void onResultReceived(int requestCode, int resultCode, Intent data) {
  }

  @Override
  protected int getTitleLayoutId() {
    int layoutId = getLayoutId();
    return layoutId != 0 ? layoutId : super.getTitleLayoutId();
  }

  /**
   * The screen's title bar layout (0: the default one).
   */
  protected int getLayoutId() {
    return 0;
  }

  protected boolean hasTitleBar() {
    return getLayoutId() != 0;
  }

  public TwsToolbar getActionBarHost() {
    return getToolbar();
  }

  @Override
  protected void setupNavMenuListener() {
    setupNavigation();
  }

  protected void setupNavigation() {
    super.setupNavMenuListener();
  }

  /**
   * The page subscribes again (the order's side or contract changed).
   */
  protected void resubscribe(boolean resubscription) {
  }

  /**
   * A navigation away from the screen; a screen with unsaved changes asks first.
   */
  public void runDeferred(Runnable action) {
    confirmLeave(action);
  }

  public void confirmLeave(Runnable action) {
    action.run();
  }

  protected void initTable() {
    bindViews();
  }

  protected void initTableState() {
    refreshVisibility();
  }

  /**
   * The live orders of the screen's contract are shown in its list.
   */
  protected void showOrdersFragment(ContractOrdersFragment fragment) {
    getListView().setAdapter(fragment.getTableModel());
    ViewUtils.setVisible(ordersLabel, true);
  }

  /**
   * No order is sent from a read-only session.
   */
  protected boolean isTransmitBlocked() {
    return Control.getInstance().isReadOnlyMode();
  }

  public void onSubscriptionBound() {
    refreshVisibility();
  }

  public void onSubscriptionUnbound() {
  }

  private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // Every adapter item is cast to LiveOrderItem; any other item type fails here.
      LiveOrderItem item = (LiveOrderItem) adapter.getItem(position);
      onOrderClicked(item);
    }
  };

  /**
   * An order with an empty conid and exchange cannot be opened, so it is logged and a toast is
   * shown. Otherwise the edit screen opens only when the status is null or inactive/submitted, and
   * only when checkForeground() returns false.
   */
  public void onOrderClicked(LiveOrderItem item) {
    OrderRecord order = item.getOrder();

    String conidAndExchange = order.getConidExchange();
    if (Logger.isNullOrEmpty(conidAndExchange)) {
      Logger.err("Click on order without conidExch: " + order);
      Toast.makeText(OrdersTableActivity.this, StringResources.getString(R.string.NOT_ENOUGH_DATA_DISPLAY_ORDER), Toast.LENGTH_SHORT).show();
    } else {
      String orderStatus = order.getStatus();
      if (orderStatus == null || OrderStatuses.isInactiveOrSubmitted(orderStatus)) {
        if (!checkForeground()) {
          // The account goes into two argument positions, and the fifth argument is null.
          ContractSelectedParcelable cp = new ContractSelectedParcelable(
              conidAndExchange,
              order.getAccount(),
              order.getDescription(),
              order.getCurrency()
              , null
              , order.getAccount(),
              order.getSizeValue(),
              order.getLimitValue(),
              order.getStopValue(),
              order.getContractExtra(),
              order.getContractExtraDetails());

          Intent intent = new Intent(this, OrderEditActivity.class);
          intent.putExtra("atws.contractdetails.data", cp);
          intent.putExtra("atws.act.contractdetails.orderSide", order.getSide());
          intent.putExtra("atws.act.order.orderId", order.getOrderId());
          intent.putExtra("atws.activity.orders.sameRecord", true);
          // This screen switches to read-only preview before the edit screen starts.
          setPreviewMode(true);
          startActivity(intent);
        }
      }
    }
  }

}
