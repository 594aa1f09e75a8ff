package atws.shared.activity.orders;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import app.order.rules.CancelOrderCallback;
import app.order.rules.OrderChangeType;
import app.order.rules.OrderRow;
import app.order.rules.OrderRulesResponse;
import atws.shared.R;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.PageType;
import atws.shared.quotes.QuoteListener;
import atws.shared.resources.StringResources;
import orders.OrderRulesHolder;
import utils.Logger;

/**
 * The page of an order screen: it keeps the order's subscription (an OrderSubscriptionLogic made
 * with this page) while screens come and go, sends the order and its cancel with a wait on the
 * screen, and tells the page's order logic what happens to the order (its id, its rules). The
 * screen calls the page by the names below; the page's subclass does the work of its hooks.
 */
public abstract class OrderSubscriptionBase extends BaseSubscription<Activity> implements OrderBaseLogic, OrderSubscriptionCallbacks {

    private OrderSubscriptionLogic m_logic;
    private Long m_orderId;
    private boolean m_sameRecord;
    private boolean m_leaving;
    private Runnable m_leaveAction;
    private String m_delay;
    private OrderRulesHolder m_rules;
    private OrderEntryDataHolder.TifConflictHolder m_tifConflict;
    private final ProgressHandler m_transmitTask = new ProgressHandler();
    private final ProgressHandler m_cancelTask = new ProgressHandler();
    private final List<PageType<?>> m_children = new ArrayList<>();

    public OrderSubscriptionBase(SubscriptionKey key) {
        super(key);
    }

    /**
     * The order logic made with this page (it registers itself when it is made).
     */
    void setOrderLogic(OrderSubscriptionLogic logic) {
        m_logic = logic;
    }

    // the hooks of the page's subclass

    /**
     * The order of the screen is known (an existing order, or one just placed): its subscription starts.
     */
    protected abstract void onConidReceived(Long orderId, boolean statusOnly);

    /**
     * The server placed the order: its id and its parent's id.
     */
    protected abstract void onOrderIdsReceived(Long orderId, Long parentId, boolean cachedOrderId);

    /**
     * The server changed a placed order: its ids again.
     */
    protected abstract void onOrderIdsUpdated(Long orderId, Long parentId);

    /**
     * The order's data changed: the screen's form is told.
     */
    protected abstract void notifyDataChanged();

    public abstract void requestSecondaryRules(OrderChangeType type, JSONObject data);

    public abstract void refreshPerformanceDetails();

    public abstract void scheduleQuantityChange(char side, Integer quantity);

    /**
     * A page that works on the same screen (the performance details): it is attached, detached
     * and released with this one.
     */
    protected void addChild(PageType<?> child) {
        m_children.add(child);
    }

    protected void bind(Activity activity) {
    }

    protected void unbind(Activity activity) {
    }

    /**
     * The screen is gone for good: the waits it showed end.
     */
    protected void destroy(Activity activity) {
        m_transmitTask.dismiss();
        m_cancelTask.dismiss();
    }

    @Override
    protected void onBind(Activity activity) {
        for (PageType<?> child : m_children) {
            child.attachActivity(activity);
        }
        bind(activity);
        if (getRulesResponse() != null) {
            onRulesReady();
        }
    }

    /**
     * The screen shows again: a child that another screen's showing unbound is attached again too.
     */
    @Override
    protected void onResumeHook() {
        for (PageType<?> child : m_children) {
            child.attachActivity(getActivity());
        }
    }

    @Override
    protected void onUnbind(Activity activity) {
        unbind(activity);
        for (PageType<?> child : m_children) {
            child.detachActivity(activity);
        }
    }

    @Override
    protected void onActivityDestroyed(Activity activity) {
        super.onActivityDestroyed(activity);
        destroy(activity);
    }

    /**
     * The screen waits for the order's rules from the page's start until they are there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (getRulesResponse() == null) {
            requestInitialRules();
        }
    }

    /**
     * The page is dropped: its subscription ends and its data goes.
     */
    public void release() {
        unsubscribe(true);
        for (PageType<?> child : m_children) {
            child.unsubscribe(true);
        }
    }

    /**
     * Subscribes again (the contract or side changed); nothing while the page is not subscribed.
     */
    public void resubscribe(boolean resubscription) {
        if (isSubscribed()) {
            unsubscribe();
            subscribe();
        }
    }

    // the order

    public OrderRow getOrderRow() {
        return m_logic != null ? m_logic.getOrderDetails() : null;
    }

    public OrderRulesResponse getRulesResponse() {
        return m_logic != null ? m_logic.getOrderRules() : null;
    }

    /**
     * True once the rules reached the screen's form (its order was built from them).
     */
    public boolean isRulesProcessed() {
        return m_logic != null && m_logic.isRulesReceived();
    }

    /**
     * The rules the page was handed; the form is told its data changed.
     */
    protected void onOrderRules(OrderRulesHolder rules) {
        m_rules = rules;
        notifyDataChanged();
    }

    /**
     * The market data of the order's contract is delayed by the given text (null: real time).
     */
    public void onDelay(String delay) {
        m_delay = delay;
        Logger.log("Order market data delay: " + delay, true);
    }

    public void setOrderId(Long orderId, boolean statusOnly) {
        m_orderId = orderId;
        onConidReceived(orderId, statusOnly);
    }

    public void setOrderSize(int size) {
        if (m_logic != null) {
            m_logic.setQuantity(Integer.valueOf(size));
        }
    }

    /**
     * The screen was opened from a row of the same order record (the live orders list).
     */
    public void setSameRecord(boolean sameRecord) {
        m_sameRecord = sameRecord;
    }

    public QuoteListener getQuoteListener() {
        return m_logic != null ? m_logic.getDataSubscription() : null;
    }

    public void setQuoteListener(QuoteListener listener) {
        if (m_logic != null) {
            m_logic.setDataSubscription(listener);
        }
    }

    public void sendChange(OrderChangeType type, JSONObject data) {
        requestSecondaryRules(type, data);
    }

    public void subscribePerformanceDetails() {
        refreshPerformanceDetails();
    }

    /**
     * A quantity picked on the screen for the order's side.
     */
    public void applyOrderOption(char side, Integer quantity) {
        scheduleQuantityChange(side, quantity);
    }

    // sending and cancelling

    /**
     * The screen waits from the order's sending until its reply.
     */
    public void prepareTransmit() {
        m_transmitTask.start();
    }

    public OrderErrorHandler getErrorHandler() {
        return new OrderErrorHandler(this);
    }

    /**
     * The server took the order: a new order gets its id and subscription, a placed one is updated.
     */
    void onOrderSent(final Long orderId) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                m_transmitTask.finish();
                // the reply releases the transmit lock: the placed order may be modified
                OrderHost host = m_logic != null ? m_logic.getOrderPanel() : null;
                if (host != null) {
                    host.unlockTransmit();
                }
                if (orderId == null) {
                    return;
                }
                if (m_orderId == null) {
                    m_orderId = orderId;
                    onOrderIdsReceived(orderId, null, false);
                } else {
                    onOrderIdsUpdated(orderId, null);
                }
            }
        });
    }

    /**
     * The order was refused (or could not be built): the screen may send it again.
     */
    void onOrderFailed(final String error) {
        runOnUi(new Runnable() {
            @Override
            public void run() {
                m_transmitTask.finish();
                OrderHost host = m_logic != null ? m_logic.getOrderPanel() : null;
                if (host != null) {
                    host.unlockTransmit();
                }
                showMessage(error);
            }
        });
    }

    /**
     * The screen waits from the cancel's sending until the order callback ends it.
     */
    public void onCancelOrder() {
        m_cancelTask.start();
    }

    public CancelOrderCallback getOrderCallback() {
        return m_logic != null ? m_logic.getCancelOrderCallback() : null;
    }

    public void showInvalidField(String field) {
        showMessage(StringResources.getString(R.string.INVALID) + ": " + field);
    }

    public void createTradeAlert() {
        if (m_logic != null) {
            m_logic.requestMtaAlert();
        }
    }

    // leaving the screen

    public void setLeaving(boolean leaving) {
        m_leaving = leaving;
    }

    public Runnable getLeaveAction() {
        return m_leaveAction;
    }

    public void setLeaveAction(Runnable action) {
        m_leaveAction = action;
    }

    // dialogs

    public OrderEntryDataHolder.TifConflictHolder getTifConflict() {
        return m_tifConflict;
    }

    public void setTifConflict(OrderEntryDataHolder.TifConflictHolder conflict) {
        m_tifConflict = conflict;
        if (m_logic != null) {
            m_logic.setPreviewAction(conflict);
        }
    }

    public Dialog createTifConflictDialog(OrderEntryDataHolder dataHolder) {
        return m_logic != null ? m_logic.createConfirmDialog(dataHolder) : null;
    }

    /**
     * The status of the screen's order.
     */
    public Dialog createOrderStatusDialog() {
        OrderRow row = getOrderRow();
        Object status = row != null && row.hasStatus() ? row.getStatus() : null;
        return new AlertDialog.Builder(getCurrentActivity()).setTitle(StringResources.getString(R.string.ORDER_STATUS))
                .setMessage(status != null ? status.toString() : "").setPositiveButton(android.R.string.ok, null).create();
    }

    /**
     * The order was transmitted (with its id).
     */
    public Dialog createOrderSuccessDialog() {
        return new AlertDialog.Builder(getCurrentActivity())
                .setMessage(StringResources.getString(R.string.ORDER_TRANSMITTED) + (m_orderId != null ? " (" + m_orderId + ")" : ""))
                .setPositiveButton(android.R.string.ok, null).create();
    }
}
