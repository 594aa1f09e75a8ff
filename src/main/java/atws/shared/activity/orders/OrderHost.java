package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import account2.ContractRecord;
import app.order.rules.OrderChangeType;
import app.order.rules.OrderRequest;
import app.order.rules.OrderRules;
import app.order.rules.OrderRulesResponse;
import atws.shared.quotes.QuoteListenerCallback;
import conditions.ConditionData;
import messages.InvalidDataException;
import orders.listener.OrderPreviewRequest;

/**
 * The order screen as the order entry form and the order subscription see it: its views, its
 * contract and rules, and what it is told. The form and the subscription call some of these under
 * other names; the defaults join those names to the screen's.
 */
public interface OrderHost extends ResponseSink {

    void refreshOrderStatus();

    void unlockTransmit();

    QuoteListenerCallback getQuoteListenerCallback();

    /**
     * New order rules for the order's side.
     */
    void onSecondaryOrder(OrderRulesResponse orderRules, char side);

    void updateButtons();

    void resetPreview();

    void setPreviewVisible(boolean enabled);

    void enableSliders();

    void refreshOrderPanel();

    void onOrderLoaded(Long orderId);

    void onConditionChanged(ConditionData conditions);

    View findViewById(int id);

    Activity getActivity();

    char getOrderSide();

    String getOrderTypePrefix();

    void handleTifConflict(OrderEntryDataHolder.TifConflictHolder tifConflictHolder);

    ContractRecord getContract();

    ViewGroup getContainer();

    void requestOrderPreview();

    void onPreviewResponse(OrderPreviewRequest.OrderPreviewResponse response);

    OrderRequest buildOrder(boolean fromPreview) throws InvalidDataException;

    OrderRulesResponse getOrderRules();

    /**
     * Asks the server for the rules of the order as the form now holds it.
     */
    void sendOrder(OrderChangeType changeType);

    void applyOrderOption(Integer minQuantity);

    // the names the order entry form calls

    default char side() {
        return getOrderSide();
    }

    default char getSide() {
        return getOrderSide();
    }

    /**
     * The rules the form applies: those of the screen's rules reply; null before it came.
     */
    default OrderRules orderRules() {
        OrderRulesResponse response = getOrderRules();
        return response != null ? response.getOrderRules() : null;
    }

    /**
     * What the help texts of the form are about: the order's contract.
     */
    default ContractRecord orderContext() {
        return getContract();
    }

    default void refreshState() {
        updateButtons();
    }

    /**
     * A view-only account turns trading off; the sliders are enabled again when it is back on.
     */
    default void setTradingEnabled(boolean enabled) {
        if (enabled) {
            enableSliders();
        }
    }

    default void requestOrderRules(OrderChangeType changeType) {
        sendOrder(changeType);
    }

    default void onTifConflict(OrderEntryDataHolder.TifConflictHolder holder) {
        handleTifConflict(holder);
    }

    default void onQuantityChanged(Integer quantity) {
        applyOrderOption(quantity);
    }

    // the names the order subscription calls

    default void onRulesReceived(OrderRulesResponse orderRules, char side) {
        onSecondaryOrder(orderRules, side);
    }

    /**
     * No rules came: the screen's buttons follow.
     */
    default void onRulesFailed() {
        updateButtons();
    }

    /**
     * Nothing of the screen is kept for the subscription once it ends.
     */
    default void onUnsubscribed() {
    }

    default void refresh() {
        refreshOrderPanel();
    }

    default void setOrderId(Long orderId) {
        onOrderLoaded(orderId);
    }

    default void applyAlertDefaults(ConditionData alert) {
        onConditionChanged(alert);
    }

    default OrderRequest createOrderRequest(boolean fromPreview) throws InvalidDataException {
        return buildOrder(fromPreview);
    }

    default void onPreviewReceived(OrderPreviewRequest.OrderPreviewResponse response) {
        onPreviewResponse(response);
    }

    /**
     * The trade condition added to the user's first trading assistant alert joins the conditions
     * before it with "and".
     */
    default String getConditionConjunction() {
        return "a";
    }

    default QuoteListenerCallback getDataListener() {
        return getQuoteListenerCallback();
    }
}
