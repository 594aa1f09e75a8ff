/*
 * Holds the data behind an order-edit screen apart from any one activity instance. It owns an
 * OrderSubscriptionLogic that does the order work, plus an optional performance-details web-app
 * child and an optional contract-orders fragment. The base class drives bind, unbind, destroy,
 * subscribe and unsubscribe; each is routed to the logic and the helpers, and a flag plus null
 * checks keep the fragment from being subscribed twice. Most public methods forward to the logic,
 * which calls back into the bound activity through OrderEditProvider. Quantity changes reach the
 * performance helper through a 500 ms debounce on a Handler that exists only when that helper
 * applies.
 */
package atws.activity.orders;

import app.order.rules.CancelOrderCallback;
import app.order.rules.OrderChangeType;
import app.order.rules.OrderRow;
import orders.OrderRulesHolder;
import app.order.rules.OrderRulesResponse;

import account2.Control;
import account2.ContractRecord;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;

import utils.Logger;

import atws.activity.contractdetails.ContractOrdersFragment;
import atws.activity.performance.PerformanceDetailsWebAppSubscription;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.BaseSubscription.ErrorCallback;
import atws.shared.activity.base.BaseSubscription.ErrorReporter;
import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderSubscriptionBase;
import atws.shared.activity.orders.OrderSubscriptionCallbacks;
import atws.shared.activity.orders.OrderSubscriptionLogic;
import atws.shared.quotes.QuoteListener;

import columns.ColumnIds;

import contract.ContractId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderEditSubscription extends OrderSubscriptionBase implements OrderSubscriptionCallbacks {

  /**
   * It is created first in the constructor, because ensurePerformanceHelper reads the contract
   * from it.
   */
  private final OrderSubscriptionLogic orderHelper;
  private ContractOrdersFragment contractDetailsHelper;
  /**
   * True while contractDetailsHelper is subscribed. It lets subscribeContract and
   * unsubscribeContract each act only once per transition.
   */
  private boolean contractDetailsRequested;

  @Override
  protected void destroy(Activity activity) {
    destroyActivity((OrderEditActivity) activity);
  }

  @Override
  protected void unbind(Activity activity) {
    unbindActivity((OrderEditActivity) activity);
  }

  @Override
  protected void bind(Activity activity) {
    bindActivity((OrderEditActivity) activity);
  }

  public ContractOrdersFragment getContractDetailsHelper() {
    return contractDetailsHelper;
  }

  ContractOrdersFragment getRestoredOrders() {
    return contractDetailsHelper;
  }

  ContractOrdersFragment takeOrdersFragment(Long conid) {
    return getOrLoadContractDetails(conid);
  }

  void onOrdersFragmentShown(OrderEditActivity activity) {
    resumeActivity(activity);
  }

  private PerformanceDetailsWebAppSubscription performanceHelper;

  /**
   * This class only stores the action and hands it back; it never runs it.
   */
  private Runnable postLayoutAction;

  public Runnable getPendingAction() {
    return postLayoutAction;
  }

  public void setPendingAction(Runnable pendingAction) {
    this.postLayoutAction = pendingAction;
  }

  /**
   * Six quote columns for the contract-orders fragment. ensureContractDetails gives the fragment
   * its own copy of this shared static list.
   */
  private static final List<Integer> tickFieldIds =
      new ArrayList<>(Arrays.asList(ColumnIds.BID, ColumnIds.ASK, ColumnIds.LAST, ColumnIds.CHANGE, ColumnIds.VOLUME, ColumnIds.MARK));

  public OrderEditSubscription(OrderEditActivity activity, ContractRecord contract, char exchangeMode, boolean subscribePending) {
    super(activity.getActivityKey());

    orderHelper = new OrderSubscriptionLogic(this, this, new OrderEditProvider(activity), contract, exchangeMode, subscribePending);
    ensurePerformanceHelper();
    // kept under the screen's key: its wheel editors find its quotes there
    SubscriptionManager.register(this);
  }

  /**
   * Creates the performance helper once, and only when the contract exists, its type passes
   * isAllowed and it has a contract id. The cex value is refreshed on every such call, not only at
   * creation: it is the conid-exchange when the id has one and the plain conid otherwise. The
   * debounce Handler is created here too, so when the contract does not qualify no Handler exists.
   * Returns true only on the call that created the helper.
   */
  private boolean ensurePerformanceHelper() {
    boolean created = false;
    ContractRecord contract = orderHelper != null ? orderHelper.getContract() : null;
    if (contract != null && PerformanceDetailsWebAppSubscription.isAllowed(contract.getType())) {
      ContractId id = contract.getContractId();
      if (id != null) {
        if (performanceHelper == null) {
          performanceHelper = new PerformanceDetailsWebAppSubscription();
          addChild(performanceHelper);
          created = true;
        }
        String cexValue = id.hasConidExchange() ? String.valueOf(id.getConidExchange()) : String.valueOf(id.getConid());
        performanceHelper.setCexValue(cexValue);
        if (handler == null) {
          handler = new Handler();
        }
      }
    }
    return created;
  }

  public void refreshPerformanceDetails() {
    // The handshake and activation happen only when this call created the helper. Later calls just
    // refresh its cex value.
    boolean performanceCreated = ensurePerformanceHelper();
    if (performanceCreated) {
      performanceHelper.sendHandshake(getSubscriptionKey());
      performanceHelper.setActive(true);
    }
  }

  public void setReadOnly(boolean readOnly) {
    orderHelper.setSubscribePending(readOnly);
  }

  public void setSide(char side) {
    // The new side is stored as the exchange mode, and the logic then resubscribes so that it
    // takes effect.
    orderHelper.setExchangeMode(side);
    orderHelper.resubscribe();
  }

  public void setPriceEnabled(boolean enablePtice) {
    orderHelper.setUnsubscribePending(enablePtice);
  }

  public void setQuantityEnabled(boolean enableQuantity) {
    orderHelper.setForceUnsubscribe(enableQuantity);
  }

  public OrderRow getOrderModel() {
    return orderHelper.getOrderDetails();
  }

  @Override
  protected void onConidReceived(Long conid, boolean resubscribe) {
    // The order subscription starts first. Contract details are created afterwards, but only in
    // read-only state and only once.
    orderHelper.startSubscription(conid, resubscribe);
    ensureContractDetails(conid);
  }

  @Override
  protected void onOrderIdsReceived(Long lastOid, Long subOid, boolean cachedLastOId) {
    orderHelper.startStatusSubscription(lastOid, subOid, cachedLastOId);
  }

  @Override
  protected void notifyDataChanged() {
    orderHelper.notifyOrderPanel();
  }

  protected void bindActivity(OrderEditActivity activity) {
    // The new provider is set before attaching, so the logic's host already points at this
    // activity when attachActivity runs.
    orderHelper.setHost(new OrderEditProvider(activity));
    orderHelper.attachActivity(activity);

    syncActivity(activity);
  }

  private void syncActivity(OrderEditActivity activity) {
    // The activity is told only when it already has a table model.
    if (activity.getTableModel() != null) {
      activity.onSubscriptionBound();
    }
  }

  protected void unbindActivity(OrderEditActivity activity) {
    orderHelper.detachActivity(activity);

    releaseActivity(activity);
  }

  private void releaseActivity(OrderEditActivity activity) {
    if (activity.getTableModel() != null) {
      activity.onSubscriptionUnbound();
    }
  }

  @Override
  protected void subscribe() {

    // contract
    subscribeContract();

    orderHelper.subscribe();

    Logger.log("OrderSubscription subscribed", true);
  }

  @Override
  protected void unsubscribe() {

    orderHelper.unsubscribe();

    // contract events
    unsubscribeContract();

    Logger.log("OrderSubscription unsubscribed", true);
  }

  protected void destroyActivity(OrderEditActivity activity) {
    // The contract fragment is destroyed and its flag cleared, and the performance helper is
    // detached and stopped, all before the base destroy runs.
    if (contractDetailsHelper != null) {
      contractDetailsHelper.destroy();
      contractDetailsRequested = false;
    }

    if (performanceHelper != null) {
      performanceHelper.detach(activity);
      performanceHelper.stop();
    }

    super.destroy(activity);
  }


  protected void requestPreview() {
    orderHelper.startPrimaryTask();
  }

  @Override
  protected void onOrderIdsUpdated(Long lastOid, Long subOid) {
    orderHelper.updateStatusIds(lastOid, subOid);
  }

  @Override
  public void requestInitialRules() {
    orderHelper.requestInitialRules();
  }

  @Override
  public void onRulesReady() {
    orderHelper.postRulesReady();
  }

  public void clearOrder() {
    orderHelper.startPreview();
  }

  public CancelOrderCallback getPreviewModel() {
    return orderHelper.getCancelOrderCallback();
  }

  public OrderRulesResponse getOrderContext() {
    return orderHelper.getOrderRules();
  }

  public boolean isSubmitEnabled() {
    return orderHelper.isRulesReceived();
  }

  public QuoteListener getPriceSource() {
    return orderHelper.getDataSubscription();
  }

  public QuoteListener getMarketDataSubscription() {
    return getPriceSource();
  }

  public void setQuantity(int quantity) {
    orderHelper.setQuantity(Integer.valueOf(quantity));
  }

  public void setOrderListener(QuoteListener listener) {
    orderHelper.setDataSubscription(listener);
  }

  public ContractRecord getOrderState() {
    return orderHelper.getContract();
  }

  public void handleTifConflict(OrderEntryDataHolder.TifConflictHolder tifConflictHolder) {
    orderHelper.handleTifConflict(tifConflictHolder);
  }

  public Dialog createDialog(OrderEntryDataHolder orderEntryDataHolder) {
    return orderHelper.createConfirmDialog(orderEntryDataHolder);
  }

  public String getStatusText() {
    return orderHelper.buildTifErrorMessage();
  }

  public void refreshOrderData() {
    orderHelper.requestOrderPreview();
  }

  public void requestSecondaryRules(OrderChangeType type, JSONObject data) {
    orderHelper.requestSecondaryRules(type, data);
  }

  @Override
  protected void onOrderRules(OrderRulesHolder response) {
    super.onOrderRules(response);
    // After the base class handles the new rules, any earlier preview state is reset.
    orderHelper.resetPreviewState();
  }

  @Override
  public void onDelay(String delay) {
    super.onDelay(delay);
  }

  @Override
  public void onError(ErrorCallback errorCallback) {
    // The order panel is refreshed ahead of the base error handling, and only when the bound
    // activity is an ErrorReporter.
    if (getBoundActivity() instanceof ErrorReporter) {
      orderHelper.refreshOrderPanel();
    }
    super.onError(errorCallback);
  }

  private void subscribeContract() {
    if (contractDetailsHelper != null && !contractDetailsRequested) {
      contractDetailsHelper.subscribe();
      contractDetailsRequested = true;
    }
  }

  private void unsubscribeContract() {
    if (contractDetailsHelper != null && contractDetailsRequested) {
      contractDetailsHelper.unsubscribe();
      contractDetailsRequested = false;
    }
  }

  void resumeActivity(OrderEditActivity activity) {
    // contract
    subscribeContract();

    syncActivity(activity);
  }

  ContractOrdersFragment getOrLoadContractDetails(Long conid) {
    ensureContractDetails(conid);
    return contractDetailsHelper;
  }

  private void ensureContractDetails(Long conid) {
    // The fragment is created only while the read-only state is enabled and no fragment exists
    // yet, so later conids keep the first fragment. Its options are disabled.
    if (Control.getInstance().getReadOnlyState().isEnabled() && contractDetailsHelper == null) {
      contractDetailsHelper = new ContractOrdersFragment(conid, new ArrayList<>(tickFieldIds));
      contractDetailsHelper.getOptions().setEnabled(false);
    }
  }

  @Override
  public void release() {
    orderHelper.resetPreviewState();
    super.release();
  }

  /**
   * The pending debounce task, kept so that the next scheduleQuantityChange can cancel it.
   */
  private Runnable quantityChangeRunnable;
  private android.os.Handler handler;


  /**
   * Each call cancels the previous pending send and posts a new one 500 ms later, so a burst of
   * edits sends only the last quantity. When there is no Handler because the contract did not
   * qualify, the call does nothing.
   */
  public void scheduleQuantityChange(final char side, final Integer quantity) {
    if (handler != null) {
      handler.removeCallbacks(quantityChangeRunnable);
      quantityChangeRunnable = new Runnable() {
        @Override
        public void run() {
          sendQuantityChange(side, quantity);
        }
      };
      handler.postDelayed(quantityChangeRunnable, 500L);
    }
  }

  private void sendQuantityChange(char side, Integer quantity) {
    PerformanceDetailsWebAppSubscription helper = performanceHelper;
    try {
      if (helper != null) {
        // A sell order sends a negative string. Side 'S' with quantity 100 gives "-100", and any
        // other side gives "100". A JSONException from the helper is logged, not thrown.
        performanceHelper.sendQuantityChange(((side == 'S') ? "-" : "") + quantity);
      }
    } catch (JSONException e) {
      Logger.err("Could not send quantityChange message to Performance Details: " + e);
    }
  }
}
