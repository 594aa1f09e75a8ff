/*
 * Adapts an OrderEditActivity to the OrderHost calls that the shared order logic makes, so that
 * logic can reach the screen without knowing its type. Most methods forward straight to the
 * activity. The exceptions send condition changes to ConditionNotifier, route preview requests
 * through the activity's OrderEditSubscription, move preview responses onto the UI thread, and
 * return fixed values for the container and the type prefix. OrderEditSubscription creates one of
 * these for its logic at construction and a new one on each bind.
 */
package atws.activity.orders;

import app.order.rules.OrderChangeType;
import app.order.rules.OrderRequest;
import app.order.rules.OrderRulesResponse;
import orders.listener.OrderPreviewRequest;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import utils.Logger;

import atws.shared.activity.mta.ConditionNotifier;
import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderHost;
import atws.shared.quotes.QuoteListenerCallback;

import conditions.ConditionData;

import messages.InvalidDataException;

import account2.ContractRecord;

public class OrderEditProvider implements OrderHost {

  private final OrderEditActivity activity;

  public OrderEditProvider(OrderEditActivity activity) {
    this.activity = activity;
  }

  @Override
  public void refreshOrderStatus() {
    activity.refreshOrderStatus();
  }

  @Override
  public void unlockTransmit() {
    activity.unlockTransmit();
  }

  @Override
  public QuoteListenerCallback getQuoteListenerCallback() {
    return activity;
  }

  @Override
  public void onSecondaryOrder(OrderRulesResponse orderRules, char side) {
    activity.onSecondaryOrder(orderRules, side);
  }

  @Override
  public void updateButtons() {
    activity.updateButtons();
  }

  @Override
  public void resetPreview() {
    activity.resetPreview();
  }

  @Override
  public void setPreviewVisible(boolean enabled) {
    activity.setPreviewVisible(enabled);
  }

  @Override
  public void enableSliders() {
    activity.enableSliders();
  }

  @Override
  public void refreshOrderPanel() {
    activity.getOrderPanel().refresh();
  }

  @Override
  public void onOrderLoaded(Long orderId) {
    activity.onOrderLoaded(orderId);
  }

  @Override
  public void onConditionChanged(ConditionData cd) {
    // This is a static notification, so the change is not passed to the activity itself.
    ConditionNotifier.notifyCondition(cd);
  }

  @Override
  public View findViewById(int id) {
    return activity.findViewById(id);
  }

  @Override
  public Activity getActivity() {
    return activity;
  }

  @Override
  public char getOrderSide() {
    return activity.getOrderSide();
  }

  @Override
  public String getOrderTypePrefix() {
    return "o";
  }

  @Override
  public void handleTifConflict(OrderEntryDataHolder.TifConflictHolder tifConflictHolder) {
    activity.onTifConflict(tifConflictHolder);
  }

  @Override
  public ContractRecord getContract() {
    return activity.getContract();
  }

  @Override
  public ViewGroup getContainer() {
    // No container is supplied, so callers receive null.
    return null;
  }

  @Override
  public void requestOrderPreview() {
    // The preview is requested through the subscription's refreshOrderData. When the activity has
    // no subscription, only an error is logged and nothing is requested.
    OrderEditSubscription subscription = activity.getController();
    if (subscription != null) {
      subscription.refreshOrderData();
    } else {
      Logger.err("OrderEditProvider: failed to request Order Preview since no order subscription available.");
    }
  }

  @Override
  public void onPreviewResponse(final OrderPreviewRequest.OrderPreviewResponse response) {
    // runOnUiThread runs the callback at once when the caller is already on the UI thread and
    // queues it otherwise, so the activity always handles the response on its main thread.
    activity.runOnUiThread(new Runnable() {

      @Override
      public void run() {
        activity.onPreviewResponse(response);
      }
    });
  }

  @Override
  public OrderRequest buildOrder(boolean fromPreview) throws InvalidDataException {
    return activity.buildOrder(fromPreview);
  }

  @Override
  public OrderRulesResponse getOrderRules() {
    // The rules come from the activity's subscription, not from the activity.
    return activity.getController().getOrderContext();
  }

  @Override
  public void sendOrder(OrderChangeType changeType) {
    activity.sendOrder(changeType);
  }

  @Override
  public void applyOrderOption(Integer minQuantity) {
    activity.applyOrderOption(minQuantity);
  }
}
