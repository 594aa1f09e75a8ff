/*
 * Drives an order screen's background work: it fetches order rules for the contract, subscribes
 * quotes and order status, runs order previews and the MTA alert setup, and reports results to the
 * current OrderHost. Rules arrive in requestRulesWith, are merged into or replace orderRules,
 * become orderDetails (a simulated row or the subscription helper's row), and are announced by
 * notifyRulesReady, which closes the matching progress task. subscribe and unsubscribe follow the
 * screen's lifecycle, and dataSubscription must be set before subscribe, onResume or onPause use
 * it. Network callbacks move onto the UI thread with runOnUi before changing rules state, and most
 * of them call the host only while the parent view still has an activity.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;

import java.util.Iterator;
import java.util.List;

import messages.InvalidDataException;
import messages.fix.FixTags;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.Account;
import account.AccountRanges;
import account.NamedTask;
import alerts.AlertStatus;
import conditions.ConditionData;
import conditions.ConditionType;
import alerts.MtaAlertCallback;
import alerts.MtaAlertRequest;
import atws.shared.R;
import atws.shared.activity.alerts.AlertUtils;
import atws.shared.activity.base.BaseActivity;
import atws.shared.services.AppController;
import account.AllocationDataListener;
import atws.shared.quotes.QuoteListener;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.session.ActiveViewRegistry;
import atws.shared.stats.UsageStats;
import atws.shared.resources.StringResources;
import atws.shared.util.DialogUtils;
import account2.ContractRecord;
import account2.Control;
import mta.MtaAlertLoader;
import app.order.rules.CancelOrderCallback;
import app.order.rules.CancelOrderResult;
import app.order.rules.OrderCache;
import app.order.rules.OrderChangeType;
import app.order.rules.OrderRequest;
import app.order.rules.OrderRow;
import app.order.rules.OrderRules;
import app.order.rules.OrderRulesCallback;
import app.order.rules.OrderRulesResponse;
import app.order.rules.OrderStatuses;
import app.order.rules.OrderType;
import app.order.rules.TifValue;
import orders.listener.ListenerAdapter;
import orders.listener.OrderListener;
import orders.listener.OrderPreviewRequest;
import utils.Logger;
import utils.ObjectList;

/**
 * Order Subscription Logic.
 */
public class OrderSubscriptionLogic {

    private final BaseActivity<?> parentView;
    private final OrderBaseLogic baseLogic;
    /**
     * Latest rules response; null until the first successful request, and while it is null every
     * subscribe call asks for rules again.
     */
    private OrderRulesResponse orderRules;
    /**
     * Becomes true only when a response was actually delivered to a screen that still had an
     * activity.
     */
    private boolean rulesReceived;
    private QuoteListener dataSubscription;
    private OrderHost orderPanel;
    private boolean subscribePending;
    /**
     * The two pending flags and forceUnsubscribe together decide the second argument of
     * contract.unsubscribe; unsubscribe resets the latter two after every call.
     */
    private boolean unsubscribePending;
    private boolean forceUnsubscribe;
    /**
     * Used only when processOrderRules builds a simulated order row.
     */
    private Integer quantity;

    private final ContractRecord contract;
    private char exchangeMode;
    private final boolean clsEnabled;

    public boolean isRulesReceived() {
        return rulesReceived;
    }

    public ContractRecord getContract() {
        return contract;
    }

    public QuoteListener getDataSubscription() {
        return dataSubscription;
    }

    public OrderRulesResponse getOrderRules() {
        return orderRules;
    }

    public CancelOrderCallback getCancelOrderCallback() {
        return cancelOrderCallback;
    }

    public void setDataSubscription(QuoteListener dataSubscription2) {
        dataSubscription = dataSubscription2;
    }

    public void setQuantity(Integer quantity2) {
        quantity = quantity2;
    }

    private final CancelOrderCallback cancelOrderCallback = new CancelOrderCallback() {
        @Override
        public void onSuccess(CancelOrderResult result) {
            final String failureList = result.getFailureList();
            final String msg = "requestCancelOrder OK: " + result.getDescription() + ", failureList=" + failureList;
            if (Logger.isDebugEnabled()) {
                Logger.debug(msg);
            }
            // A non-empty failure list means part of the cancel failed, so the full message is
            // shown; otherwise the parent's current task is completed with null.
            if (Logger.isNotEmpty((CharSequence) failureList)) {
                parentView.showMessage(msg);
            } else {
                parentView.completeTask((BaseActivity.Task) null);
            }
        }

        @Override
        public void onError(String error) {
            Logger.warning("Order cancel failed: " + error);
            parentView.showMessage(error);
        }
    };

    private OrderStatusSubscription statusSubscription;

    private MtaAlertTask mtaAlertTask;

    private BaseActivity.ErrorNotifier errorNotifier;

    private final OrderPreviewTask previewTask;

    /**
     * Created once by startSubscription; while it is null no real order is tracked and
     * orderDetails is a simulated row.
     */
    private OrderSubscriptionHelper subscriptionHelper;
    private OrderRow orderDetails;
    private Long orderId;
    /**
     * Set through handleTifConflict or setPreviewAction; buildTifErrorMessage and
     * createConfirmDialog dereference it, so it must be set before either runs.
     */
    private OrderEntryDataHolder.TifConflictHolder previewAction;
    /**
     * Progress handler for secondary rules requests; whether it is still running tells a late
     * secondary response whether the user is still waiting for it.
     */
    private BaseActivity.CloseHandler contractPlaceholder;
    /**
     * Progress handler for the INITIAL rules request, closed by notifyRulesReady.
     */
    private BaseActivity.CloseHandler initialTask;

    /**
     * Background thread used when rules are requested in the background; it is cancelled before
     * being replaced and on unsubscribe.
     */
    private NamedTask rulesTask;
    private BaseActivity.CloseHandler preloadTask;
    /**
     * Id of the rules request in flight; the previous one is cancelled before each new request,
     * and success or error clears it.
     */
    private String rulesRequestId;

    public OrderRow getOrderDetails() {
        return orderDetails;
    }

    /**
     * Registers the parent view with ActiveViewRegistry and, when it is an OrderSubscriptionBase,
     * hands it this logic. dataSubscription is not set here and must be supplied with
     * setDataSubscription.
     */
    public OrderSubscriptionLogic(BaseActivity<?> parentAct2, OrderBaseLogic baseAct2, OrderHost orderPanel2, ContractRecord contract2, char exchangeMode2, Boolean clsEnabled2) {
        parentView = parentAct2;
        baseLogic = baseAct2;
        orderPanel = orderPanel2;
        preloadTask = parentView.new ProgressHandler();
        initialTask = parentView.new ProgressHandler();
        statusSubscription = new OrderStatusSubscription();
        mtaAlertTask = new MtaAlertTask();
        errorNotifier = parentView.new ErrorNotifier(58, false);
        previewTask = new OrderPreviewTask();
        // The close action finishes the placeholder itself and refreshes the parent's progress
        // display.
        contractPlaceholder = parentView.new CloseHandler(true, new Runnable() {
            @Override
            public void run() {
                contractPlaceholder.finish();
                parentView.updateProgress();
            }
        });

        contract = contract2;
        exchangeMode = exchangeMode2;
        clsEnabled = clsEnabled2;
        ActiveViewRegistry.instance().register(parentView);
        if (parentView instanceof OrderSubscriptionBase) {
            ((OrderSubscriptionBase) parentView).setOrderLogic(this);
        }
    }

    public void setOrderPanel(OrderHost orderPanel) {
        this.orderPanel = orderPanel;
    }

    public void setSubscribePending(boolean subscribePending) {
        this.subscribePending = subscribePending;
    }

    public void setExchangeMode(char exchangeMode) {
        this.exchangeMode = exchangeMode;
    }

    public void setUnsubscribePending(boolean unsubscribePending) {
        this.unsubscribePending = unsubscribePending;
    }

    public void setForceUnsubscribe(boolean forceUnsubscribe) {
        this.forceUnsubscribe = forceUnsubscribe;
    }

    private static Control getGlobalConfig() {
        return Control.instance();
    }

    /**
     * Rebuilds orderDetails as a simulated row from the current rules; the global default account
     * is replaced when the rules' account range does not allow it, and that replacement is logged.
     */
    public void processOrderRules() {
        final Account defaultAccount = getGlobalConfig().getDefaultAccount();
        final List<Account> accountRanges = getAccountRange(orderRules);
        final Account chosenAccount = chooseDefaultAccount(accountRanges, defaultAccount);

        if (!Logger.areEqual(defaultAccount, chosenAccount)) {
            final String msg = String.format("OrderSubscriptionLogic.processOrderRules: ignoring default"
                    + " account %s since is of range %s, selecting %s", defaultAccount, accountRanges, chosenAccount);
            Logger.log(msg, true);
        }

        orderDetails = new OrderRow.SimulatedOrderRow(orderRules, quantity, exchangeMode, clsEnabled, chosenAccount);
    }

    public static List<Account> getAccountRange(OrderRulesResponse orderRules) {
        return AccountRanges.getAccounts(113L, orderRules != null ? orderRules.getAccountRange() : null);
    }

    /**
     * For example, range [A, B] with default C gives A; range [A, ALL] gives ALL whatever the
     * default; range [A, C] with default C keeps C; an empty range keeps the default.
     */
    public static Account chooseDefaultAccount(final List<Account> accountRanges, final Account defaultAccount) {
        final Account result;
        if (Logger.isEmptyCollection(accountRanges)) {
            result = defaultAccount;
        } else if (accountRanges.contains(Account.ALL)) {
            result = Account.ALL;
        } else if (!accountRanges.contains(defaultAccount)) {
            result = accountRanges.get(0);
        } else {
            result = defaultAccount;
        }
        return result;
    }

    /**
     * Acts only on the first call: once the helper exists, later calls are ignored even with
     * another id. The host is attached on the UI thread, while the row is created at once from
     * whatever rules are held, possibly null.
     */
    public void startSubscription(Long orderId, boolean statusOnly) {
        if (subscriptionHelper == null) {
            this.orderId = orderId;
            subscriptionHelper = new OrderSubscriptionHelper(baseLogic, this.orderId);
            parentView.runOnUi(new Runnable() {
                @Override
                public void run() {
                    subscriptionHelper.setOrderHost(orderPanel);
                }
            });
            orderDetails = subscriptionHelper.createOrderRow(orderRules);

            // When the view is not ready nothing subscribes here; subscribe() subscribes the
            // existing helper later.
            if (parentView.isReady()) {
                // An already loaded order needs only status updates, so statusOnly is forced to
                // true; the non-short-circuit | simply ORs the two booleans.
                statusOnly = subscriptionHelper.getOrderData().isLoaded() | statusOnly;
                subscriptionHelper.subscribe(statusOnly);
            }
        }
    }

    public void updateStatusIds(Long orderId, Long parentId, boolean statusOnly) {
        // Only before any order id is tracked may a parent id take over. Example: no tracked id,
        // orderId 7 and parentId 5 gives a subscription on 5; parentId 7 or null keeps 7.
        final boolean provideParentId = this.orderId == null && parentId != null;
        if (provideParentId && !Logger.areEqual(parentId, orderId)) {
            Logger.log("Status Subscribtion is starting with Parent ID=" + parentId + " instead of Order ID=" + orderId, true);
            orderId = parentId;
        }
        startSubscription(orderId, statusOnly);
    }

    public void resetPreviewState() {
        parentView.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (parentView.getActivity() != null) {
                    orderPanel.resetPreview();
                }
            }
        });
    }

    public void setPreviewAction(OrderEntryDataHolder.TifConflictHolder previewAction) {
        this.previewAction = previewAction;
    }

    public void onResume(Activity activity2) {
        // Requires dataSubscription to be set; the quote listener is pointed at the current host's
        // data listener and the contract.
        dataSubscription.setDataListener(orderPanel.getDataListener());
        dataSubscription.setContract(contract);
        if (subscriptionHelper != null) {
            subscriptionHelper.setOrderHost(orderPanel);
        }
    }

    public void onPause(Activity activity2) {
        // Clears the data listener so quote updates stop reaching the host while paused, and
        // pauses the helper.
        dataSubscription.setDataListener((AllocationDataListener) null);
        if (subscriptionHelper != null) {
            subscriptionHelper.pause();
        }
    }

    public void subscribe() {
        // Rules are requested only while none are held; with background requests enabled the call
        // runs on a named task, replacing any pending one.
        if (orderRules == null) {
            if (!getGlobalConfig().features().requestRulesInBackground()) {
                requestRules(getContract(), exchangeMode);
            } else {
                cancelRulesTask();
                rulesTask = new NamedTask("OrderSubscriptionLogic-OrdRules") {
                    @Override
                    protected void doRun() {
                        requestRules(getContract(), exchangeMode);
                    }
                };
                rulesTask.start();
            }
        }
        contract.subscribe(dataSubscription);
        // The helper is resubscribed for full updates unless the order already has a final status.
        if (subscriptionHelper != null
                && (!orderDetails.hasStatus() || !OrderStatuses.isFinal((String) orderDetails.getStatus()))) {
            subscriptionHelper.subscribe(false);
        }
        ActiveViewRegistry.instance().register(parentView);
        Logger.log("OrderSubscription  subscribed", true);
    }

    public void unsubscribe() {
        orderPanel.onUnsubscribed();
        // Since && binds before ||, the flag is (subscribePending && unsubscribePending) ||
        // forceUnsubscribe; for example subscribePending true, unsubscribePending false and force
        // false gives false.
        contract.unsubscribe(dataSubscription, subscribePending && unsubscribePending || forceUnsubscribe);
        unsubscribePending = false;
        forceUnsubscribe = false;
        if (subscriptionHelper != null) {
            subscriptionHelper.unsubscribe();
        }
        // Stops the in-flight preview request and any background rules task along with the
        // subscriptions.
        previewTask.cancelPreview();
        cancelRulesTask();
        Logger.log("OrderSubscription  unsubscribed", true);
    }

    private void cancelRulesTask() {
        if (rulesTask != null) {
            rulesTask.cancel();
            rulesTask = null;
        }
    }

    public void resubscribe() {
        unsubscribe();
        subscribe();
    }

    private void requestRules(final ContractRecord contract, final char exchangeMode) {
        requestRulesWith(contract, exchangeMode, OrderChangeType.INITIAL, null);
    }

    public void requestSecondaryRules(final OrderChangeType changeType, final JSONObject secondarySelections) {
        // A missing or non-secondary change type, or missing presets, is logged with a stack trace
        // and no request is sent.
        if (changeType == null || !changeType.isSecondary()) {
            Logger.err("OrderSubscription invalid non secondary request type! " + changeType, new Exception());
        } else if (secondarySelections == null) {
            Logger.err("OrderSubscription null secondary presets JSON! ", new Exception());
        } else {
            requestRulesWith(getContract(), exchangeMode, changeType, secondarySelections);
        }
    }

    /**
     * Starts the matching progress task, cancels the previous rules request and sends a new one,
     * keeping only the newest request id.
     */
    private void requestRulesWith(final ContractRecord contract, final char exchangeMode, final OrderChangeType changeType, final JSONObject secondaryJson) {
        final String conidEx = contract.getConidEx();
        Logger.log("Requesting rules for conidEx=" + conidEx, true);

        startRulesTask(changeType);
        getGlobalConfig().cancelRequest(rulesRequestId);
        rulesRequestId = getGlobalConfig().requestOrderRules(conidEx, exchangeMode, buildRulesJson(changeType, secondaryJson), new OrderRulesCallback() {

            @Override
            public void onSuccess(final OrderRulesResponse response) {
                AppController.instance().post(new Runnable() {
                    @Override
                    public void run() {
                        // All rules state below changes on the UI thread, after the response is
                        // posted to the application.
                        parentView.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                response.setChangeType(changeType);
                                rulesRequestId = null;
                                Logger.log("RequestRules OK. conidEx=" + conidEx + "; Response: " + String.valueOf(response), true);

                                // A secondary response that arrives after the user dismissed its
                                // progress is dropped before it is cached.
                                if (changeType != OrderChangeType.INITIAL && !contractPlaceholder.isRunning()) {
                                    Logger.log("Ignoring Secondary Order Rules response as user has closed hourglass state.", true);
                                    return;
                                }

                                // The response is cached under its conidEx even when the screen
                                // has since moved to another contract or exchange mode; only the
                                // screen update is skipped then.
                                OrderCache.put(conidEx, response);
                                if (exchangeMode != OrderSubscriptionLogic.this.exchangeMode || !conidEx.equals(getContract().getConidEx())) {
                                    return;
                                }

                                if (orderRules != null) {
                                    orderRules.setChangeType(changeType);
                                }

                                // Partial updates merge into the held rules, an order type change
                                // merges only the order types, and any other type replaces the
                                // whole response.
                                if (OrderRulesResponse.isPartialUpdate(changeType)) {
                                    OrderRules.merge(changeType, orderRules != null ? orderRules.getOrderRules() : null, response.getOrderRules());
                                } else if (OrderChangeType.ORDER_TYPE_CHANGE == changeType) {
                                    OrderRules.mergeOrderTypes(orderRules != null ? orderRules.getOrderRules() : null, response.getOrderRules());
                                } else {
                                    orderRules = response;
                                    // An existing wrapper row only takes the new rules; otherwise
                                    // a fresh simulated row is built, which also re-chooses the
                                    // account.
                                    if (orderDetails instanceof OrderRow.OrderRowWrapper) {
                                        ((OrderRow.OrderRowWrapper) orderDetails).setOrderRules(response);
                                    } else {
                                        processOrderRules();
                                    }
                                }

                                // Progress is closed even without an activity, but rulesReceived
                                // becomes true only when the host was told.
                                notifyRulesReady(changeType);
                                if (parentView.getActivity() != null) {
                                    orderPanel.onRulesReceived(orderRules, OrderSubscriptionLogic.this.exchangeMode);
                                    rulesReceived = true;
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onError(String error) {
                rulesRequestId = null;
                final String msg = "RequestRules FAIL. conidEx=" + conidEx + "; Reason: " + error;
                Logger.log(msg, true);
                parentView.runOnUi(new Runnable() {
                    @Override
                    public void run() {
                        if (parentView.getActivity() != null) {
                            orderPanel.onRulesFailed();
                        }
                    }
                });
                // Secondary requests, and screens for an existing order, show a plain message;
                // failure of the initial rules for a new order is fatal.
                if (changeType.isSecondary() || orderId != null) {
                    parentView.showMessage(error);
                } else {
                    parentView.showFatalError(error);
                }
            }
        });
    }

    /**
     * Builds the FG feature array: JPS on every request, CLS when enabled, SCN for secondary
     * requests; for example clsEnabled with a secondary type gives [JPS, CLS, SCN]. Given presets
     * are changed in place, and a JSONException yields null.
     */
    private JSONObject buildRulesJson(final OrderChangeType toRequest, final JSONObject secondaryPresets) {
        JSONObject objectToBeFilledWithRequestData = null;
        try {
            objectToBeFilledWithRequestData = secondaryPresets == null ? new JSONObject() : secondaryPresets;
            final JSONArray jsonArray = new JSONArray();
            jsonArray.put("JPS");
            if (clsEnabled) {
                jsonArray.put("CLS");
            }
            if (toRequest.isSecondary())
                jsonArray.put("SCN");
            objectToBeFilledWithRequestData.put("FG", jsonArray);

        } catch (JSONException e) {
            Logger.err(e.getMessage(), e);
            objectToBeFilledWithRequestData = null;
        }
        return objectToBeFilledWithRequestData;
    }

    public void requestInitialRules() {
        startRulesTask(OrderChangeType.INITIAL);
    }

    public void startRulesTask(OrderChangeType toRequest) {
        // A null or INITIAL type uses the initial progress task; every other type uses the
        // placeholder.
        if (toRequest == null || toRequest == OrderChangeType.INITIAL) {
            initialTask.start();
        } else {
            contractPlaceholder.start();
        }
    }

    public void startPrimaryTask() {
        preloadTask.start();
    }

    public void startStatusSubscription(Long orderID, Long parentOrderID) {
        statusSubscription.setOrderId(orderID);
        statusSubscription.setParentId(parentOrderID);
        statusSubscription.start();
    }

    public void postRulesReady() {
        notifyRulesReady(OrderChangeType.INITIAL);
    }

    /**
     * The matching progress task closes only when rules exist and either no order is tracked or
     * its data has loaded; otherwise the call does nothing and a later call must close it. Nothing
     * happens when the application instance is null.
     */
    public void notifyRulesReady(final OrderChangeType toRequest) {
        final Runnable finishTask = new Runnable() {
            @Override
            public void run() {
                if (orderRules != null
                        && (subscriptionHelper == null || subscriptionHelper.getOrderData().isLoaded())) {
                    if (toRequest == null || toRequest == OrderChangeType.INITIAL) {
                        initialTask.finish();
                    } else {
                        contractPlaceholder.finish();
                    }
                    parentView.updateProgress();
                }
            }
        };
        final AppController application = AppController.instance();
        if (application != null) {
            application.post(finishTask);
        }
    }

    public void requestMtaAlert() {
        mtaAlertTask.start();
    }

    public void refreshOrderPanel() {
        orderPanel.refresh();
    }

    /**
     * The alternative type is the first order type the requested TIF permits, or NONE if it lists
     * none; a NONE conflicting type shows the EMPTY_ORDER_TYPE string in place of its short name.
     */
    public String buildTifErrorMessage() {
        final TifValue selectedTif = previewAction.requestedTif();
        final ObjectList alternateOrderTypes = selectedTif.orderTypes();

        final OrderType alternateOrderType = alternateOrderTypes.size() > 0
                ? (OrderType) alternateOrderTypes.get(0)
                : OrderType.NONE;
        final OrderType orderType = previewAction.conflictOrderType();
        final String invalidOrderTypeCode = Logger.areEqual(OrderType.NONE, orderType)
                ? StringResources.getString(R.string.EMPTY_ORDER_TYPE)
                : orderType.getShortName();
        return String.format(StringResources.getString(R.string.TIF_IS_NOT_PERMITTED_FOR_ORDER_TYPE),
                selectedTif.getCode(), selectedTif.getName(), orderType.getDisplayName(),
                invalidOrderTypeCode, alternateOrderType.getDisplayName());
    }

    /**
     * Yes resolves the held conflict by accepting it, No by rejecting it; both act on
     * previewAction as it is when the button is pressed.
     */
    public Dialog createConfirmDialog(final OrderEntryDataHolder dataHolder) {
        final Runnable confirmTif = new Runnable() {
            @Override public void run() {
                dataHolder.resolveTifConflict(previewAction, true);
            }
        };
        final Runnable rejectTif = new Runnable() {
            @Override public void run() {
                dataHolder.resolveTifConflict(previewAction, false);
            }
        };

        return DialogUtils.createYesNoDialog(orderPanel.getActivity(),
                buildTifErrorMessage(), R.string.YES, R.string.NO,
                confirmTif, rejectTif);
    }

    public void requestOrderPreview() {
        final OrderRow orderDetails = getOrderDetails();
        final Object status = orderDetails != null && orderDetails.hasStatus()
                ? orderDetails.getStatus()
                : null;

        // A row without a status, or with a final one, skips the preview; when there is no row at
        // all the preview proceeds.
        if (orderDetails != null && (status == null || OrderStatuses.isFinal(status.toString()))) {
            final String msg = String.format("OrderSubscriptionLogic ignored to request Order preview since "
                    + "order status is '%s'", status);
            Logger.log(msg, true);
        } else {
            previewTask.start();
        }
    }

    public void onPreviewResponseEmpty() {
        orderPanel.onPreviewReceived(new OrderPreviewRequest.OrderPreviewResponse());
    }

    // the names the order page calls

    public OrderHost getOrderPanel() {
        return orderPanel;
    }

    public void setHost(OrderHost host) {
        setOrderPanel(host);
    }

    /**
     * A screen attached: it gets the quotes (once the page has its quote listener) and the order's changes.
     */
    public void attachActivity(Activity activity) {
        // With a quote listener, onResume attaches the host to both quotes and the helper; without
        // one only the helper gets the host.
        if (dataSubscription != null) {
            onResume(activity);
        } else if (subscriptionHelper != null) {
            subscriptionHelper.setOrderHost(orderPanel);
        }
    }

    public void detachActivity(Activity activity) {
        if (dataSubscription != null) {
            onPause(activity);
        } else if (subscriptionHelper != null) {
            subscriptionHelper.pause();
        }
    }

    /**
     * The status subscription of an order just placed (its id possibly known before: cached).
     */
    public void startStatusSubscription(Long orderID, Long parentOrderID, boolean cachedOrderId) {
        startStatusSubscription(orderID, parentOrderID);
    }

    /**
     * Defaults to status-only updates.
     */
    public void updateStatusIds(Long orderId, Long parentId) {
        updateStatusIds(orderId, parentId, true);
    }

    /**
     * The order's data changed: the attached screen shows its status again.
     */
    public void notifyOrderPanel() {
        parentView.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (parentView.getActivity() != null) {
                    orderPanel.refreshOrderStatus();
                }
            }
        });
    }

    public void startPreview() {
        requestOrderPreview();
    }

    /**
     * The TIF conflict the form found: kept for its message and answer, then shown by the screen.
     */
    public void handleTifConflict(OrderEntryDataHolder.TifConflictHolder holder) {
        // The holder is stored first so the dialog the host builds can read it.
        setPreviewAction(holder);
        orderPanel.handleTifConflict(holder);
    }

    /**
     * Progress task that loads the MTA alert, makes sure it holds a trade condition, applies
     * first-time defaults, saves the alert when it changed, and then completes itself.
     */
    private class MtaAlertTask extends BaseActivity.CloseHandler {

        private MtaAlertLoader mtaRequest = new MtaAlertLoader();

        MtaAlertTask() {
            OrderSubscriptionLogic.this.parentView.super(false);
        }

        @Override
        protected void onStart() {
            super.onStart();

            // The load runs through the application's post; a failure shows the error dialog and
            // leaves the task running.
            AppController.instance().post(new Runnable() {
                @Override
                public void run() {
                    UsageStats.record(25);
                    mtaRequest.request(new MtaAlertCallback() {
                        @Override
                        public void onSuccess() {
                            processAlert();
                        }

                        @Override
                        public void onFailure() {
                            final String errorMessage = mtaRequest.getError();
                            Logger.warning("requestMtaAlert FAIL: " + errorMessage);
                            errorNotifier.show(
                                    StringResources.getString(R.string.MTA_ALERT_FAILED),
                                    errorMessage);
                        }
                    }, false);
                }
            });
        }

        void processAlert() {
            final ConditionData initialAlert = mtaRequest.getAlert();
            ConditionData alertToUpdate = initialAlert;

            // Normalizing changes the loaded alert itself, before the copy, so both sides of the
            // later comparison share it.
            AlertUtils.normalize(alertToUpdate);

            // Edits go to a copy so initialAlert stays as loaded for the isSame comparison.
            alertToUpdate = alertToUpdate.copy();

            Logger.debug("  initialMtaCreated=" + AppPersistentSettings.instance.isInitialMtaCreated() + ", alert status = " + initialAlert.getStatus());

            // Defaults apply only while no initial MTA alert was ever created and only to an alert
            // in a new status.
            if (!AppPersistentSettings.instance.isInitialMtaCreated() && AlertStatus.isNew(initialAlert.getStatus())) {
                Logger.debug("  this is very first MTA alert - apply defaults...");

                orderPanel.applyAlertDefaults(alertToUpdate);

                Logger.debug("   alert=" + alertToUpdate);
            }

            ObjectList conditions = alertToUpdate.getConditions();
            ConditionData.ConditionDataItem tradeCondition = null;

            // Stops at the first condition whose type code equals the TRADE code.
            for (Iterator iterator = conditions.iterator(); iterator.hasNext(); ) {
                ConditionData.ConditionDataItem condition = (ConditionData.ConditionDataItem) iterator.next();
                Logger.debug("  condition=" + condition);
                if (condition.getType().intValue() == ConditionType.TRADE.getCode()) {
                    tradeCondition = condition;
                    Logger.debug("   got tradeCondition");
                    break;
                }
            }

            // When no trade condition exists, the last existing condition gets the host's
            // conjunction so it links to the default trade condition appended after it.
            if (tradeCondition == null) {
                if (!conditions.isEmpty()) {
                    ((ConditionData.ConditionDataItem) conditions.get(conditions.size() - 1)).setConjunction(
                            orderPanel.getConditionConjunction());
                }
                Logger.debug("  trade condition not found - adding new one...");
                conditions.add(ConditionData.DEFAULT_TRADE_CONDITION);
                Logger.debug("   alert=" + alertToUpdate);
            }

            // An unchanged alert completes the task without any request.
            final boolean unchanged = AlertUtils.isSame(initialAlert, alertToUpdate);
            if (!unchanged) {
                saveAlert(alertToUpdate);
            } else {
                Logger.debug("  alert was NOT changed, nothing to save");
                parentView.completeTask(mtaAlertTask);
            }
        }

        /**
         * On success the initial-MTA flag is persisted before the task completes; on failure the
         * error dialog is shown and the task stays open.
         */
        void saveAlert(final ConditionData alertToUpdate) {
            final Long alertId = alertToUpdate.getId();
            Logger.debug("  alert was changed (alertId=" + alertId + "), saving...");

            if (alertId != null) {
                final MtaAlertRequest sender = new MtaAlertRequest();
                sender.send(false, alertToUpdate, new MtaAlertCallback() {
                    @Override
                    public void onSuccess() {
                        Logger.debug("send MtaAlert OK");
                        if (!AppPersistentSettings.instance.isInitialMtaCreated()) {
                            AppPersistentSettings.instance.setInitialMtaCreated(true);
                        }
                        parentView.completeTask(mtaAlertTask);
                    }

                    @Override
                    public void onFailure() {
                        final String errorMsg = sender.getError();
                        Logger.warning("send MtaAlert FAILED: '" + errorMsg + "' : " + String.valueOf(alertToUpdate));

                        errorNotifier.show(
                                StringResources.getString(R.string.MTA_ALERT_FAILED),
                                errorMsg);
                    }
                });
            }
        }
    }



    /**
     * Runnable task whose execute starts the status subscription from the stored ids; on
     * completion it gives the host the order id and either completes or waits for the initial
     * rules.
     */
    private class OrderStatusSubscription extends BaseActivity.RunnableTask {

        private Long statusOrderId;
        private Long statusParentId;
        private void setOrderId(Long s) { statusOrderId = s; }
        private void setParentId(Long p) { statusParentId = p; }

        OrderStatusSubscription() {
            OrderSubscriptionLogic.this.parentView.super(false);
        }

        @Override
        public void onCancel() {
            // NOP
        }

        @Override
        public void onCompleted() {
            if (parentView.getActivity() != null) {
                // orderId is the outer field set by startSubscription, so it may be the parent id
                // chosen in updateStatusIds.
                orderPanel.setOrderId(orderId);
                if (subscriptionHelper != null && subscriptionHelper.getOrderData().isLoaded()) {
                    parentView.completeTask(this);
                } else {
                    // requestInitialRules only starts the initial progress task; notifyRulesReady
                    // closes it once the order data has loaded.
                    requestInitialRules();
                }
            }
        }

        @Override
        protected void execute() {
            updateStatusIds(statusOrderId, statusParentId, true);

        }
    }

    /**
     * Allows one preview at a time. The request's id marks the preview in progress and is cleared
     * on a response, an error or cancel.
     */
    private class OrderPreviewTask extends BaseActivity.RunnableTask {

        /**
         * Request id of the running preview; null or empty means none is running.
         */
        private String inProgressPreview;
        private final Object lock = new Object();

        OrderPreviewTask() {
            OrderSubscriptionLogic.this.parentView.super(true);
        }

        @Override
        protected void execute() {
            synchronized (lock) {
                // A second preview while one is running is logged and dropped rather than queued.
                if (!Logger.isEmpty((CharSequence) inProgressPreview)) {
                    final String msg = String.format("OrderPreview request was ignored since previews [%s]"
                            + " already in progress.", inProgressPreview);
                    Logger.log(msg, true);
                    return;
                }
            }

            final OrderRequest orderRequest;
            try {
                // Invalid form data shows the reason and sends the host an empty response so its
                // preview state resets.
                orderRequest = orderPanel.createOrderRequest(false);
            } catch (InvalidDataException e) {
                parentView.showMessage(e.getMessage());
                orderPanel.onPreviewReceived(new OrderPreviewRequest.OrderPreviewResponse());
                Logger.err(String.format("OrderPreview request failed due '%s'", e.getMessage()), e);
                return;
            }

            final OrderPreviewRequest orderPreviewRequest = new OrderPreviewRequest();
            orderRequest.fill(orderPreviewRequest);
            // The id is stored before sending so cancelPreview can cancel the request at once.
            inProgressPreview = getGlobalConfig().nextRequestId();
            orderPreviewRequest.add(FixTags.REQUEST_ID.create(inProgressPreview));

            final String requestId = getGlobalConfig().requestOrderPreview(orderPreviewRequest,
                    new ListenerAdapter(new OrderListener() {

                        @Override
                        public void onPreview(OrderPreviewRequest.OrderPreviewResponse response) {
                            if (Control.isLoggingEnabled()) {
                                Logger.log("OrderPreview data:" + (response != null ? response.toString() : "null"), true);
                            }
                            orderPanel.onPreviewReceived(response);

                            // Warnings are joined with newlines; for example ["a", "b"] shows
                            // "a\nb", and an empty list shows nothing.
                            final List<String> preview = response.getWarnings();
                            if (!preview.isEmpty()) {
                                StringBuilder sb = new StringBuilder();
                                for (String s : preview) {
                                    if (sb.length() > 0)
                                        sb.append("\n");
                                    sb.append(s);
                                }
                                parentView.showMessage(sb.toString());
                            }

                            synchronized (lock) {
                                inProgressPreview = null;
                            }
                        }

                        @Override
                        public void onError(String error) {
                            parentView.showMessage(error);
                            synchronized (lock) {
                                inProgressPreview = null;
                            }
                            Logger.warning(String.format("OrderPreview request failed due '%s'", error));
                        }

                        @Override
                        public void onWarning(String message) {
                            // A warning is shown like an error, which also clears the running id,
                            // and the host then receives an empty response.
                            onError(message);
                            onPreviewResponseEmpty();
                        }
                    }));

            // An empty returned id means the request was not sent, so the guard is cleared and the
            // host gets an empty response.
            if (Logger.isEmpty((CharSequence) requestId)) {
                inProgressPreview = null;
                orderPanel.onPreviewReceived(new OrderPreviewRequest.OrderPreviewResponse());
                Logger.log("OrderPreview request failed to send, probably not connected yet.", true);
            }
        }

        private void cancelPreview() {
            // Under the lock the running request is cancelled on the server side and the guard
            // cleared, so the next preview can start.
            synchronized (lock) {
                if (Logger.isNotEmpty((CharSequence) inProgressPreview)) {
                    getGlobalConfig().cancelRequest(inProgressPreview);
                }
                inProgressPreview = null;
            }
        }
    }
}
