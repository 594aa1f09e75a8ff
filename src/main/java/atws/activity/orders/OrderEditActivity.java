/*
 * Runs the screen for entering a new order or modifying an existing one on a single contract. It
 * reads the contract, side, size, close flag and order id from the launching intent and builds an
 * OrderEntryDataHolder for the fields, plus sliders and buttons that transmit, modify, cancel or
 * preview the order. An OrderEditSubscription controller holds the order row and the rules
 * response. Rules and order updates come back through onSecondaryOrder, onOrderLoaded and
 * refreshOrderStatus, which reapply data to the panel and end in updateButtons. Edits survive
 * recreation by going through saveState, the bundle read in onCreateGuarded2, and onResumeGuarded.
 */
package atws.activity.orders;

import account.Account;

import alert.AlertCallback;
import alert.AlertRequest;
import alert.AlertStatusUpdater;
import conditions.ConditionData;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import atws.activity.contractdetails.ContractOrdersFragment;
import atws.activity.contractdetails.PricePanel;
import atws.activity.contractdetails2.BondDetailsHelper;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.contractdetails2.LegsSection;
import atws.activity.menu.DeferredActionHost;
import atws.activity.performance.PerformanceDetailsBaseView;
import atws.activity.performance.PerformanceDetailsHost;
import atws.activity.performance.PerformanceDetailsWebAppSubscription;
import atws.activity.performance.PerformanceDetailsWebViewWrapper;
import atws.app.R;
import atws.shared.activity.alerts.AlertDialogs;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.activity.detail.DetailLauncher;
import atws.shared.activity.orders.OrderDataParcelable;
import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderErrorDialogs;
import atws.shared.activity.orders.OrderErrorHandler;
import atws.shared.activity.orders.OrderFieldEditor;
import atws.shared.activity.orders.OrdersListener;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.dialog.BaseDialog;
import atws.shared.dialogs.Features;
import atws.shared.dialogs.PresetDialog;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.quotes.QuoteListener;
import atws.shared.quotes.QuoteListenerCallback;
import atws.shared.services.ServiceLocator;
import atws.shared.resources.StringResources;
import atws.shared.ui.BaseComponentView;
import atws.shared.ui.component.TwsSlider;
import atws.shared.util.ViewUtils;

import atws.uiutil.ActivityHelper;

import columns.ColumnIds;
import columns.ColumnSet;

import contract.SecType;
import contract.SymbolInfo;

import control.AccountFlags;
import account2.ContractRecord;
import account2.Control;

import data.contract.ContractDetails;

import java.util.ArrayList;
import java.util.List;

import messages.InvalidDataException;

import app.order.rules.CancelOrderResult;
import app.order.rules.OrderChangeType;
import app.order.rules.OrderRequest;
import app.order.rules.OrderRow;
import app.order.rules.OrderRules;
import app.order.rules.OrderRulesResponse;
import app.order.rules.OrderStatuses;
import orders.listener.OrderPreviewRequest;

import org.json.JSONObject;

import utils.CountdownTimer;
import utils.Logger;
import utils.MessageBuilder;

/**
 * Serves as its own quote callback, leave-confirm host, performance-details host and page-config
 * provider. The controller, the panel and the views talk back to it through the package-private
 * and protected methods below.
 */
public class OrderEditActivity extends OrdersTableActivity<OrderEditSubscription> implements DeferredActionHost,
        PerformanceDetailsHost, ActivityListener, PageConfigProvider, OrdersListener, QuoteListenerCallback {

    /**
     * Content layout passed to setContentView in onCreateGuarded2; getLayoutId returns the
     * separate title-bar layout used by the base class.
     */
    private static final int ORDER_EDIT_LAYOUT = atws.app.R.layout.order_entry;

    /**
     * Dialog ids go to showDialog and are matched in onCreateDialog and onPrepareDialog, so each
     * value must stay distinct. DIALOG_INIT_TRADE_ALERT and DIALOG_APPLIED_PRESETS_INFO also serve
     * as Features.suppress keys that remember a "don't show again" choice.
     */
    private static final int DIALOG_CONFIRM_RESEND_ORDER = 11;
    private static final int DIALOG_CANCEL_ORDER_CONFIRM = 12;
    private static final int DIALOG_ORDER_STATUS = 13;
    private static final int DIALOG_SUCCESS_ORDER = 16;
    private static final int DIALOG_LEAVE_CONFIRM = 20;
    private static final int DIALOG_INIT_TRADE_ALERT = 25;
    private static final int DIALOG_TRACK_ALERT_DATA = 26;
    private static final int DIALOG_TIF_CONFLICT_HOLDER = 78;
    private static final int DIALOG_TRANSMIT_NOT_READY = 91;
    private static final int DIALOG_FGBG_TRANSMIT = 94;
    private static final int DIALOG_ORDER_ERROR = 124;
    private static final int DIALOG_APPLIED_PRESETS_INFO = 125;
    private static final int DIALOG_API_EXIT = 134;

    /**
     * Base quote columns. onResumeGuarded wraps them in a new ColumnSet and adds the position,
     * greek and bond columns to that set, not to this constant.
     */
    private static final ColumnSet ORDER_FIELDS = new ColumnSet(
        ColumnIds.SYMBOL,
        ColumnIds.BID,
        ColumnIds.ASK,
        ColumnIds.LAST,
        ColumnIds.CHANGE,
        ColumnIds.CHANGE_PERCENT,
        ColumnIds.BID_SIZE,
        ColumnIds.ASK_SIZE,
        ColumnIds.LAST_SIZE,
        ColumnIds.VOLUME,
        ColumnIds.HIGH,
        ColumnIds.LOW,
        ColumnIds.CLOSE,
        ColumnIds.OPEN,
        ColumnIds.CONTRACT_DESCRIPTION,
        ColumnIds.MARKET_DATA_AVAILABILITY
    );

    /**
     * Found by contract key from the intent extra in onCreateGuarded2. The price panel, legs, bond
     * details and order requests all read it.
     */
    private ContractRecord contract;
    /**
     * Contract details from the same parcelable; getContexts reads its origin when building menu
     * items.
     */
    private ContractDetails orderTemplate;
    private PricePanel pricePanel;
    private BaseComponentView legsPanel;
    private ViewGroup legsContainer;
    /**
     * Last formatted legs text; updateFromContract rebuilds the leg rows only when a newly
     * formatted string differs from this one.
     */
    private String legsDescription;
    /**
     * Starts expanded unless the saved bundle holds "LEGS_EXPANDED"; it is read when the legs
     * panel is inflated.
     */
    private boolean legsExpanded = true;
    private PerformanceDetailsBaseView performanceDetailsPanel;
    private OrdersTableView bondDetailsPanel;
    private boolean performanceDetailsExpanded;
    private boolean bondDetailsExpanded;
    private View placeholderView;
    private AppBarLayout appBarLayout;
    /**
     * The six colors below are resolved from theme attributes in onCreateGuarded2. The status-bar
     * and background pairs follow the side, and the 100 shades color the leg rows.
     */
    private int buyBlueStatusBarColor;
    private int negativeRedStatusBarColor;
    private int buyBlue100Color;
    private int negativeRed100Color;
    private int buyBlueBackgroundColor;
    private int negativeRedBackgroundColor;
    /**
     * A single dialog reused for every leave prompt; showLeaveConfirm re-arms its buttons with the
     * current action before each display.
     */
    private BaseDialog leaveConfirmDialog;
    /**
     * Created lazily by getController, which onCreateGuarded2 calls before any code here reads the
     * field directly.
     */
    private OrderEditSubscription controller;
    private OrderEntryDataHolder orderPanel;
    private OrderHeaderFlipper statusBar;
    /**
     * Either restored from the bundle or set to the elapsedRealtime milliseconds as text, so it
     * stays the same across recreation and is passed into every order request.
     */
    private String localOrderId;
    /**
     * Holds 'B' or 'S' in normal use and defaults to 'B'. For any other value the colors and
     * spinner selection are left untouched, and spinner changes are ignored.
     */
    private char orderSide;
    /**
     * Absolute size from the intent; 0 means no size was given, and getController then skips
     * setOrderSize.
     */
    private int orderSize;
    private Boolean orderClose;
    /**
     * Per-editor "changed by user" flags saved in saveState, indexed like orderPanel.get(i).
     * onResumeGuarded merges them once and then sets the field to null.
     */
    private boolean[] changedByUser;
    /**
     * Parcelled field values from the bundle. onResumeGuarded applies them once, and they take
     * precedence over the automatic saveOrder.
     */
    private OrderDataParcelable restoredOrderData;
    /**
     * Null while the order is new. An intent value of 0 is turned into null in onCreateGuarded2,
     * and onOrderIdAssigned sets a real id. A non-null value switches the screen into modify mode.
     */
    private Long orderId;
    private String partitionId;
    /**
     * Together with pendingRequestCode, holds a result from onResultReceived until onResumeGuarded
     * passes it to the panel. A code of 0 means nothing is pending.
     */
    @Deprecated
    private Object wheelResult;
    @Deprecated
    private int pendingRequestCode = 0;
    private TwsSlider transmitSlider;
    private TwsSlider transmitModifySlider;
    private FloatingActionButton transmitCancelButton;
    private TwsSlider cancelSlider;
    private FloatingActionButton previewButton;
    private View debitLabel;
    private View creditLabel;
    private View previewDebitLabel;
    private View previewCreditLabel;
    private View limitPriceHolder;
    /**
     * Makes the app bar collapse only once each time the keyboard shrinks the layout; it is
     * cleared when the buttons panel shows again.
     */
    private boolean keyboardHidden = false;
    /**
     * Set by transmitTask before sending so that further transmit slides are ignored and the
     * sliders disabled. It is cleared by unlockTransmitTask, by unlockTransmit, or when
     * transmitOrder finds the user logged out. It is also saved in the bundle.
     */
    private boolean transmitLocked;
    /**
     * First root height seen by the global layout listener, used as the keyboard-closed baseline.
     */
    private Integer initialHeight = null;
    /**
     * Positive action of the cancel-order confirmation dialog; it runs cancelOrder.
     */
    private final Runnable showExitDialogTask = new Runnable() {
        @Override
        public void run() {
            cancelOrder();
        }
    };
    /**
     * Positive action of the simplified-UI transmit confirmation.
     */
    private final Runnable resendOrderTask = new Runnable() {
        @Override
        public void run() {
            transmitOrder();
        }
    };
    /**
     * Negative action of that confirmation; clearing the lock lets the user slide to transmit
     * again.
     */
    private final Runnable unlockTransmitTask = new Runnable() {
        @Override
        public void run() {
            transmitLocked = false;
        }
    };
    /**
     * Acts only when the row is an OrderRowWrapper that holds an order. Status is checked before
     * the data is applied because checkOrderIsDone may hide the sliders or schedule finish.
     * updateButtons then runs before the fields are refreshed and editing is enabled.
     */
    private final Runnable refreshStatusTask = new Runnable() {
        @Override
        public void run() {
            if (controller.getOrderRow().hasOrder() && controller.getOrderRow() instanceof OrderRow.OrderRowWrapper) {
                orderPanel.updateFromOrder(controller.getOrderRow());
                checkOrderIsDone((String) controller.getOrderRow().getStatus());
                orderPanel.applyOrderData((Object) controller.getOrderRow().getOrderData(), true);
                updateButtons();
                orderPanel.refreshOrderFields();
                orderPanel.setEditingEnabled(true);
                orderPanel.updateFieldStates();
            }
        }
    };

    /**
     * The isFinishing guard stops a second finish when both the leave confirmation and the
     * cancelled-order timer post this task.
     */
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                finish();
            }
        }
    };

    private final TwsSlider.OnSubmitListener sliderListener = new TwsSlider.OnSubmitListener() {

        @Override
        public void onSubmit(View button) {
            handleSubmit(button, false);
        }

        @Override
        public void onSubmitWithConfirmation(View button) {
            handleSubmit(button, true);
        }

        // Does nothing while logged out. On a transmit slider that is not locked, a pending
        // account shows the not-ready dialog, and otherwise transmitTask runs directly or behind
        // DIALOG_FGBG_TRANSMIT, whose confirm action is transmitTask. On the cancel slider, the
        // confirmation gesture (extended) shows the yes/no dialog instead of cancelling at once.
        private void handleSubmit(View button, boolean extended) {
            if (Control.getInstance().isLoggedIn()) {
                if (!transmitLocked && (button == transmitSlider || button == transmitModifySlider)) {
                    Account account = orderPanel.getAccount();
                    if (account != null && account.isPending()) {
                        showDialog(DIALOG_TRANSMIT_NOT_READY);
                    } else if (!ServiceLocator.getInstance().shouldConfirmTransmit()) {
                        transmitTask.run();
                    } else {
                        showDialog(DIALOG_FGBG_TRANSMIT);
                    }
                } else if (button == cancelSlider) {
                    if (extended) {
                        showDialog(DIALOG_CANCEL_ORDER_CONFIRM);
                    } else {
                        cancelOrder();
                    }
                }
            }
        }

    };

    /**
     * The cancel-edit button discards edits. For a submitted order it also restores the fields
     * from the order row and collapses the preview, and then reports the change type to the
     * controller. The preview button toggles the panel; on expand, updatePreviewLabels(true) hides
     * both amount labels until onPreviewResponse brings an amount.
     */
    private final View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (Control.getInstance().isLoggedIn()) {
                if (v == transmitCancelButton) {
                    orderPanel.discardChanges();
                    if (isOrderSubmitted()) {
                        orderPanel.restoreFromOrder(controller.getOrderRow());
                        resetPreview();
                    }
                    sendChangeType(orderPanel.getChangeType());
                } else if (v == previewButton) {
                    boolean toExpand = !orderPanel.isPreviewExpanded();
                    orderPanel.setPreviewExpanded(toExpand);
                    orderPanel.updatePreviewButton(previewButton);
                    if (toExpand) {
                        OrderEditActivity.this.updatePreviewLabels(true);
                    }
                }
            }
        }
    };

    /**
     * An invalid field is sent to the controller without setting the lock, so the user can fix it
     * and slide again. Otherwise the lock is set before either the simplified-UI confirmation or
     * transmitOrder, which blocks a second slide while the first is in flight.
     */
    private final Runnable transmitTask = new Runnable() {
        @Override
        public void run() {
            if (!isTransmitBlocked()) {
                String invalidField = orderPanel.findInvalidField();
                if (Logger.isNotEmpty((CharSequence) invalidField)) {
                    controller.showInvalidField(invalidField);
                } else {
                    transmitLocked = true;
                    if (AppPersistentSettings.instance.isSimplifiedUi()) {
                        showDialog(DIALOG_CONFIRM_RESEND_ORDER);
                    } else {
                        transmitOrder();
                    }
                }
            }
        }
    };

    /**
     * Posted by onQuoteUpdate so that the views are only changed on the UI thread.
     */
    private final Runnable refreshContractTask = new Runnable() {
        @Override
        public void run() {
            updateFromContract();
        }
    };

    @Override
    protected PageType getBasePresenter() {
        return getController();
    }

    /**
     * prepareTransmit runs before the request is built. An InvalidDataException from buildOrder is
     * passed to the same error handler that sendOrder would use. When logged out nothing is sent,
     * so the lock is released.
     */
    private void transmitOrder() {
        if (Control.getInstance().isLoggedIn()) {
            controller.prepareTransmit();
            OrderErrorHandler orderErrorHandler = controller.getErrorHandler();
            try {
                Control.getInstance().sendOrder(buildOrder(true), orderErrorHandler);
            } catch (InvalidDataException e) {
                orderErrorHandler.onError(e.getMessage());
            }
        } else {
            transmitLocked = false;
        }
    }

    /**
     * orderId is null for a new order, and the origin is taken from the intent extra, or left null
     * when there is no intent.
     */
    public OrderRequest buildOrder(boolean doTransmit) throws InvalidDataException {
        OrderRequest order = orderPanel.createOrderRequest(getContract().getContractId(), orderId, localOrderId, orderClose, doTransmit, partitionId);
        Intent intent = getIntent();
        order.setOrigin(intent != null ? intent.getStringExtra("atws.act.contractdetails.orderOrigin") : null);
        return order;
    }

    /**
     * Requires login, an order on the row and a cancellable status; otherwise the call is silently
     * ignored. The controller is told about the cancel before the request goes out.
     */
    private void cancelOrder() {
        if (Control.getInstance().isLoggedIn() && controller.getOrderRow().hasOrder() && OrderStatuses.isCancellable((String) controller.getOrderRow().getStatus())) {
            controller.onCancelOrder();
            Control.getInstance().cancelOrder(CancelOrderResult.create(null, orderId, null), controller.getOrderCallback());
        }
    }

    /**
     * The record passed in is not used; refreshContractTask reads the contract field again on the
     * UI thread.
     */
    @Override
    public void onQuoteUpdate(ContractRecord contract) {
        runOnUiThread(refreshContractTask);
    }

    protected char getOrderSide() {
        return orderSide;
    }

    public ContractRecord getContract() {
        return contract;
    }

    public ContractDetails getOrderTemplate() {
        return orderTemplate;
    }

    public OrderEntryDataHolder getOrderPanel() {
        return orderPanel;
    }

    @Override
    protected int getLayoutId() {
        return atws.app.R.layout.window_title_spinner_back;
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    protected int getListViewId() {
        return atws.app.R.id.live_orders_list;
    }

    /**
     * Setup order matters here. The layout and colors come first, then intent and bundle values,
     * then the panel and sliders, then the mode choice based on orderId, and then the title
     * spinner and status bar. The controller is created before the leave dialog is armed and
     * before the orders table is initialised.
     */
    @Override
    protected void onCreateGuarded2(Bundle savedInstanceState) {
        OrderEditProvider provider = new OrderEditProvider(this);
        // ADJUST_RESIZE makes the root layout shrink when the keyboard opens, which the height
        // check in the global layout listener below depends on.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setContentView(ORDER_EDIT_LAYOUT);
        buyBlueStatusBarColor = ViewUtils.getAttrColor(this, R.attr.buy_blue_statusbar);
        negativeRedStatusBarColor = ViewUtils.getAttrColor(this, R.attr.negative_red_statusbar);
        buyBlue100Color = ViewUtils.getAttrColor(this, R.attr.buy_blue_100);
        negativeRed100Color = ViewUtils.getAttrColor(this, R.attr.negative_red_100);
        buyBlueBackgroundColor = ViewUtils.getAttrColor(this, R.attr.buy_blue_background);
        negativeRedBackgroundColor = ViewUtils.getAttrColor(this, R.attr.negative_red_background);
        Intent intent = getIntent();
        // Expects the intent to carry extras with this parcelable; the contract, template, symbol
        // info and combo flag all come from it.
        ContractSelectedParcelable contractSelected = (ContractSelectedParcelable) intent.getExtras().getParcelable("atws.contractdetails.data");
        contract = Control.getInstance().findContract(contractSelected.getContractKey());
        orderTemplate = contractSelected.getContractDetails();
        orderSide = intent.getCharExtra("atws.act.contractdetails.orderSide", 'B');
        View pricePanelView = findViewById(atws.app.R.id.pricePanel);
        SymbolInfo symbolInfo = contractSelected.getSymbolInfo();
        pricePanel = new PricePanel(this, pricePanelView, symbolInfo);
        pricePanel.setOnSymbolClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DetailLauncher.open(OrderEditActivity.this, contract.getContractId(), contract.getTitle());
            }
        });
        pricePanel.setOnExchangeClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.showExchangeInfo(OrderEditActivity.this, contract.getExchangeInfo());
            }
        });

        ViewGroup scrollView = (ViewGroup) findViewById(atws.app.R.id.oe_scroll);
        OrdersScrollListener scrollListener = new OrdersScrollListener(pricePanelView, scrollView);
        scrollView.getViewTreeObserver().addOnGlobalLayoutListener(scrollListener);

        // Math.abs turns a negative size such as -100 into 100; the side is held separately in
        // orderSide.
        orderSize = Math.abs(intent.getIntExtra("atws.act.contractdetails.orderSize", 0));
        orderClose = intent.getBooleanExtra("atws.act.contractdetails.orderClose", false);
        orderId = intent.getLongExtra("atws.act.order.orderId", 0L);
        partitionId = intent.getStringExtra("atws.pportfolio.partition.id");
        // The bundle's order id is used only when the intent gave none (0), so an id from the
        // intent wins. partitionId is read from the bundle whenever one exists.
        if (savedInstanceState != null) {
            localOrderId = savedInstanceState.getString("LOCAL_ORDER_ID");
            restoredOrderData = savedInstanceState.getParcelable("ORDER_DATA");
            changedByUser = savedInstanceState.getBooleanArray("CHANGED_BY_USER");
            if (orderId == 0L) {
                orderId = savedInstanceState.getLong("ORDER_ID");
            }
            partitionId = savedInstanceState.getString("PARTITION_ID");
        }
        // Only a fresh screen gets a new id. A recreated one keeps the saved id, so requests keep
        // the same local identity.
        if (localOrderId == null) {
            localOrderId = Long.toString(SystemClock.elapsedRealtime());
        }

        orderPanel = new OrderEntryDataHolder(provider);

        // Editing stays off until onResumeGuarded or a rules response decides whether it may be
        // enabled.
        orderPanel.setEditingEnabled(false);

        creditLabel = findViewById(atws.app.R.id.order_entry_credit_label);
        debitLabel = findViewById(atws.app.R.id.order_entry_debit_label);
        previewCreditLabel = findViewById(atws.app.R.id.order_preview_credit_label);
        previewDebitLabel = findViewById(atws.app.R.id.order_preview_debit_label);
        limitPriceHolder = findViewById(atws.app.R.id.LmtPriceEditorHolder);

        transmitSlider = (TwsSlider) findViewById(atws.app.R.id.SliderTransmit);
        transmitModifySlider = (TwsSlider) findViewById(atws.app.R.id.SliderTransmitModify);
        transmitCancelButton = (FloatingActionButton) findViewById(atws.app.R.id.ButtonTransmitCancel);
        ViewUtils.setAccessibilityId(transmitCancelButton, null, "TRANSMIT_CANCEL_BTN");
        cancelSlider = (TwsSlider) findViewById(atws.app.R.id.SliderCancel);
        // The cancel slider shows the same cancel text as its hint, action and confirm label.
        String cancelText = StringResources.getString(R.string.CANCEL);
        cancelSlider.setHintText(cancelText);
        cancelSlider.setActionText(cancelText);
        cancelSlider.setConfirmText(cancelText);
        orderPanel.applySliderColors(cancelSlider);
        previewButton = (FloatingActionButton) findViewById(atws.app.R.id.ButtonPreview);
        ViewUtils.setAccessibilityId(previewButton, null, "PREVIEW_BTN");
        transmitSlider.setOnSubmitListener(sliderListener);
        transmitModifySlider.setOnSubmitListener(sliderListener);
        transmitCancelButton.setOnClickListener(buttonClickListener);
        cancelSlider.setOnSubmitListener(sliderListener);
        previewButton.setOnClickListener(buttonClickListener);


        boolean simplified = AppPersistentSettings.instance.isSimplifiedUi();
        transmitSlider.setSimplified(simplified);
        transmitModifySlider.setSimplified(simplified);
        cancelSlider.setSimplified(simplified);

        // An intent id of 0 means a new order, so the transmit slider and preview button are
        // wired. Any other id switches the panel to modify mode with the modify slider.
        if (orderId == 0L) {
            orderId = null;
            orderPanel.setTransmitSlider(transmitSlider);
            orderPanel.updatePreviewButton(previewButton);
        } else {
            orderPanel.switchToModifyMode();
            orderPanel.setModifySlider(transmitModifySlider);
        }
        // Each containsKey check keeps the default when a flag was never saved, for example
        // LEGS_EXPANDED on a non-combo contract.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("ATTACHED_ORDER_EXPANDED")) {
                orderPanel.setAttachedOrderExpanded(savedInstanceState.getBoolean("ATTACHED_ORDER_EXPANDED"));
            }
            if (savedInstanceState.containsKey("IBOT_EXPANDED")) {
                orderPanel.setIbotExpanded(savedInstanceState.getBoolean("IBOT_EXPANDED"));
            }
            if (savedInstanceState.containsKey("PREVIEW_ORDER_EXPANDED")) {
                orderPanel.setPreviewExpanded(savedInstanceState.getBoolean("PREVIEW_ORDER_EXPANDED"));
            }
            if (savedInstanceState.containsKey("LEGS_EXPANDED")) {
                legsExpanded = savedInstanceState.getBoolean("LEGS_EXPANDED");
            }
            if (savedInstanceState.containsKey("ORDER_SIDE")) {
                orderSide = savedInstanceState.getChar("ORDER_SIDE");
            }
            transmitLocked = savedInstanceState.getBoolean("TRANSMIT_SLIDER_LOCK");
        }
        // Only buy and sell get side colors; any other side leaves the default action bar and
        // status bar colors.
        if (orderSide == 'B' || orderSide == 'S') {
            getActionBarHost().setBackgroundColor('B' == orderSide ? buyBlueBackgroundColor : negativeRedBackgroundColor);
            setStatusBarColor(('B' == orderSide) ? buyBlueStatusBarColor : negativeRedStatusBarColor);
        }

        // Combo contracts inflate the legs stub. findViewById returns null for a stub once it has
        // been inflated, hence the null check.
        if (contractSelected.getSymbolInfo().isCombo()) {
            ViewStub legsStub = (ViewStub) findViewById(atws.app.R.id.combo_legs_holder);
            if (legsStub != null) {
                legsStub.setLayoutResource(atws.app.R.layout.order_entry_legs);

                View content = legsStub.inflate();
                legsPanel = new BaseComponentView(content, atws.app.R.id.legs_description, atws.app.R.id.legs_description, StringResources.get(atws.app.R.string.LEGS_HEADER), legsExpanded);
                legsContainer = (LinearLayout) findViewById(atws.app.R.id.legs_description);
            }
        }

        // The performance and bond panels are built collapsed unless the saved state says they
        // were expanded.
        performanceDetailsExpanded = savedInstanceState != null && savedInstanceState.getBoolean("PERFORMANCE_DETAILS_EXPANDED");
        initPerformanceDetails();
        bondDetailsExpanded = savedInstanceState != null && savedInstanceState.getBoolean("BOND_DETAILS_EXPANDED");
        initBondDetails();

        // The side spinner is the first child of the title ViewFlipper.
        ViewFlipper titleView = (ViewFlipper) getActionBarHost().getTitleView();
        Spinner spinner = (Spinner) titleView.getChildAt(0);
        // getPosition matches items with equals, so the listener below must compare against these
        // exact strings, trailing space included.
        final String buyText = StringResources.get(atws.app.R.string.BUY_ORDER) + " ";
        final String sellText = StringResources.get(atws.app.R.string.SELL_ORDER) + " ";
        String[] spinnerItems = new String[]{buyText, sellText};
        final ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(this, atws.app.R.layout.order_header_text, spinnerItems);
        spinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        if (orderSide == 'B') {
            spinner.setSelection(spinnerAdapter.getPosition(buyText));
        } else if (orderSide == 'S') {
            spinner.setSelection(spinnerAdapter.getPosition(sellText));
        }
        // Spinner reports the initial selection through this listener as well. The selectedSide !=
        // orderSide check turns that into a no-op. A real side change recolors the bars, collapses
        // the preview, updates the panel, controller and header, and then tells the controller the
        // new change type.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int selectedSide = (position == spinnerAdapter.getPosition(buyText)) ? 66 : 83; // ASCII 'B' = 66, 'S' = 83
                if (selectedSide != orderSide && (orderSide == 'B' || orderSide == 'S')) {
                    orderSide = (char) selectedSide;
                    getActionBarHost().setBackgroundColor('B' == orderSide ? buyBlueBackgroundColor : negativeRedBackgroundColor);
                    setStatusBarColor(('B' == orderSide) ? buyBlueStatusBarColor : negativeRedStatusBarColor);
                    orderPanel.setPreviewExpanded(false);
                    orderPanel.setSide(orderSide);
                    controller.setSide(orderSide);
                    orderPanel.setTransmitSlider(transmitSlider);
                    orderPanel.updatePreviewButton(previewButton);
                    statusBar.setSymbol(statusBar.getSymbol(), orderSide);
                    OrderEditActivity.this.sendChangeType(orderPanel.getChangeType());
                    OrderEditActivity.this.updateAmountLabels();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                // Do Nothing
            }
        });

        // OrderHeaderFlipper takes over the same title view that holds the spinner, together with
        // the app bar.
        appBarLayout = (AppBarLayout) findViewById(atws.app.R.id.appBarLayout);
        statusBar = new OrderHeaderFlipper(titleView, appBarLayout);
        statusBar.setStatusTitle(StringResources.get(atws.app.R.string.ORDER_STATUS));
        statusBar.setSymbol(contractSelected.getSymbolInfo().getSymbol(), orderSide);

        // This local controller shadows the field. getController fills the field here, before
        // showLeaveConfirm and later callbacks read it.
        OrderEditSubscription controller = getController();
        controller.setSameRecord(intent.getBooleanExtra("atws.activity.orders.sameRecord", false));
        leaveConfirmDialog = new BaseDialog(this, DIALOG_LEAVE_CONFIRM);
        leaveConfirmDialog.setMessageRes(atws.app.R.string.ARE_YOU_SURE_YOU_WANT_TO_LEAVE);
        // Arms the leave dialog with finishTask as its default positive action.
        showLeaveConfirm(null);

        final View buttonsPanel = findViewById(R.id.order_edit_buttons);
        placeholderView = findViewById(R.id.placeholder);
        // Sizes the placeholder to the buttons panel's height below the slider top. For example, a
        // panel 200 px tall with the slider at 40 px gives 160 px. The height is only reset when
        // it changes, to avoid a layout loop.
        buttonsPanel.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int newHeight = (bottom - top - transmitSlider.getTop());
                if (placeholderView.getLayoutParams().height != newHeight) {
                    placeholderView.getLayoutParams().height = newHeight;
                    placeholderView.requestLayout();
                }
            }
        });

        final ViewGroup rootLayout = (ViewGroup) findViewById(R.id.root_layout);
        // With an initial height of 1800, a root of 1000 gives 1150 < 1800, so the buttons are
        // hidden as keyboard up. A root of 1600 gives 1840 ≥ 1800, so they are shown. Showing is
        // posted to the panel, while hiding is applied at once.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (initialHeight == null) {
                    initialHeight = rootLayout.getHeight();
                    Logger.log("initialHeight=" + initialHeight, true);
                }

                int rootLayoutHeight = rootLayout.getHeight();

                // when keyboard is open root layout is smaller
                // use 1.15 (-15%) coefficient as magic number to compare sizes
                final boolean showButtonsPanel = initialHeight <= rootLayoutHeight * 1.15;

                if (Logger.isDebug())
                    Logger.log("initialHeight=" + initialHeight + "; rootLayoutHeight=" + rootLayoutHeight + " -> showButtonsPanel=" + showButtonsPanel, true);

                if (showButtonsPanel) {
                    buttonsPanel.post(new Runnable() {
                        @Override
                        public void run() {
                            atws.shared.util.ViewUtils.setVisible(buttonsPanel, showButtonsPanel);
                        }
                    });
                    keyboardHidden = false;
                } else {
                    Logger.warn("Keyboard up - don't show the submit slider");
                    atws.shared.util.ViewUtils.setVisible(buttonsPanel, showButtonsPanel);
                    // Collapses the app bar once per keyboard opening, and only while a view has
                    // focus.
                    if (getCurrentFocus() != null && !keyboardHidden) {
                        appBarLayout.setExpanded(false);
                        keyboardHidden = true;
                    }
                }
            }
        });

        // A non-empty watermark is shown in upper case; otherwise the view is removed from the
        // layout.
        String watermark = Control.getInstance().getWatermark();
        TextView watermarkView = (TextView) findViewById(atws.app.R.id.watermark_text);
        if (Logger.isNotEmpty((CharSequence) watermark)) {
            watermarkView.setText(watermark.toUpperCase());
        } else {
            watermarkView.setVisibility(View.GONE);
        }

        // The table is initialised before any restored orders fragment is shown, and
        // initTableState runs after both.
        initTable();

        ContractOrdersFragment restoredOrdersFragment = controller.getRestoredOrders();
        if (restoredOrdersFragment != null) {
            showOrdersFragment(restoredOrdersFragment);
        }
        initTableState();
    }

    /**
     * Called from onCreateGuarded2 and from every updateFromContract. The container lookup makes
     * later calls no-ops once inflated. A failure during inflation or subscription is logged, and
     * the panel may then stay null.
     */
    private void initPerformanceDetails() {
        if (PerformanceDetailsWebAppSubscription.isSupported(contract.getAssetClass()) && findViewById(atws.app.R.id.performance_details_container) == null) {
            ViewStub performanceDetailsStub = (ViewStub) findViewById(atws.app.R.id.performance_details);
            if (performanceDetailsStub != null) {
                String title = StringResources.get(atws.app.R.string.PERFORMANCE_DETAILS);
                try {
                    performanceDetailsStub.setLayoutResource(R.layout.performance_details);
                    View container = performanceDetailsStub.inflate();
                    performanceDetailsPanel = new PerformanceDetailsBaseView(this, container, R.id.web_driven_layout_stub, R.id.tws_web_view, title, performanceDetailsExpanded);
                    // The web subscription starts only after the panel view exists.
                    getController().subscribePerformanceDetails();
                } catch (Exception e) {
                    Logger.logError("Failed to initialize " + title, e);
                }
            }
        }
    }

    /**
     * Same pattern as the performance panel, for bond contracts, without a try/catch. Once
     * inflated, the container is found and later calls do nothing.
     */
    private void initBondDetails() {
        if (BondDetailsHelper.isBondContract(getContract()) && findViewById(atws.app.R.id.bond_details_container) == null) {
            ViewStub bondDetailsStub = (ViewStub) findViewById(atws.app.R.id.bond_details_stub);
            if (bondDetailsStub != null) {
                String title = StringResources.get(atws.app.R.string.BOND_DETAILS);
                bondDetailsStub.setLayoutResource(R.layout.bond_details);
                View container = bondDetailsStub.inflate();
                bondDetailsPanel = new OrdersTableView(this, container, R.id.bond_data_column1, R.id.bond_details_container, title, bondDetailsExpanded);
            }
        }
    }

    /**
     * Stops the order panel and pauses the performance web view, when present, each time the
     * activity stops.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (orderPanel != null) {
            orderPanel.stop();
        }
        if (performanceDetailsPanel != null) {
            PerformanceDetailsWebViewWrapper wrapper = performanceDetailsPanel.getWrapper();
            if (wrapper != null) {
                wrapper.pause();
            }
        }
    }

    /**
     * Routes the toolbar navigation click through onKeyDown as a BACK key, so it gets the same
     * leave confirmation. The null event is never read on that path.
     */
    @Override
    protected void setupNavigation() {
        // to turn on the back process from the clicking on Home button
        getActionBarHost().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onKeyDown(KeyEvent.KEYCODE_BACK, null);
            }
        });
    }

    @Override
    protected void onResumeGuarded() {
        OrderEditSubscription controller = getController();
        // A new order keeps the side editable. An existing one locks the side, reruns
        // onOrderIdAssigned to hide the transmit slider, and attaches the modify slider after
        // layout through post.
        if (orderId == null) {
            statusBar.setSideEditable(true);
        } else {
            statusBar.setSideEditable(false);
            onOrderIdAssigned(orderId);
            transmitModifySlider.post(new Runnable() {
                @Override
                public void run() {
                    orderPanel.setModifySlider(transmitModifySlider);
                }
            });
        }
        // Rules that came back while the screen was away are applied once, using the current side.
        if (controller.getRulesResponse() != null && !orderPanel.isRulesApplied()) {
            orderPanel.applyOrderRules(controller.getRulesResponse(), orderSide);
        }
        // Restored field values are applied first. Only a new order with an unprocessed rules
        // response and no restored data triggers the automatic saveOrder.
        if (restoredOrderData != null) {
            orderPanel.restoreOrderData(restoredOrderData);
            restoredOrderData = null;
        } else if (orderId == null && controller.getRulesResponse() != null && !controller.isRulesProcessed()) {
            saveOrder();
        }

        // Gives a stored wheel-editor result to the panel now that its editors exist, then clears
        // the pending code.
        if (pendingRequestCode != 0) {
            orderPanel.onWheelEditorResult(pendingRequestCode, wheelResult);
            pendingRequestCode = 0;
        }

        // OR-merges the saved flags into each editor. This relies on the saved array having one
        // entry per editor, as saveState writes it.
        if (changedByUser != null) {
            for (int i = 0; i < orderPanel.size(); ++i) {
                OrderFieldEditor<?> editor = (OrderFieldEditor<?>) orderPanel.get(i);
                editor.setChangedByUser(editor.isChangedByUser() || changedByUser[i]);
                editor.refresh();
            }
            changedByUser = null;
        }
        if (isOrderSubmitted() && controller.getOrderRow() instanceof OrderRow.OrderRowWrapper) {
            orderPanel.updateFromOrder(controller.getOrderRow());
            checkOrderIsDone((String) controller.getOrderRow().getStatus());
            orderPanel.applyOrderData(controller.getOrderRow().getOrderData(), true);
        }
        orderPanel.updateFieldStates();
        // && binds tighter than ||, so editing is on for a new order once rules exist, or for a
        // submitted order. For example, orderId null with no rules yet gives false.
        orderPanel.setEditingEnabled(orderId == null && controller.getRulesResponse() != null || isOrderSubmitted());
        orderPanel.updateVisibility();

        orderPanel.updateAttachedOrders();

        updateButtons();

        orderPanel.updateFocus();

        // Builds the quote listener once per controller, with position, greek and bond columns
        // added only where they apply.
        if (getController().getQuoteListener() == null) {
            ActivityTracker persistentSettings = UserPersistentStorage.getInstance();
            ColumnSet fields = new ColumnSet(ORDER_FIELDS);
            if (persistentSettings != null && persistentSettings.isPositionColumnEnabled()) {
                fields.add(AccountFlags.POSITION);
            }
            if (ContractDetailsActivity2.hasGreeks(contract.getSecType())) {
                fields.add(ColumnIds.DELTA).add(ColumnIds.GAMMA).add(ColumnIds.VEGA);
                fields.add(ColumnIds.IMPLIED_VOLATILITY);
            }
            if (bondDetailsPanel != null) {
                fields.add(bondDetailsPanel.getDefaultSettings());
            }
            getController().setQuoteListener(new QuoteListener(this, fields));
        }

        // The base resume runs last, after the panel and the quote listener are in place.
        super.onResumeGuarded();
    }

    /**
     * Every key written here is read back in onCreateGuarded2. Optional panels and ids are written
     * only when present, which leaves their defaults in place on restore.
     */
    @Override
    protected void saveState(Bundle out) {
        out.putString("LOCAL_ORDER_ID", localOrderId);
        OrderDataParcelable orderData = orderPanel.getOrderData();
        if (orderData != null) {
            out.putParcelable("ORDER_DATA", orderData);
        }
        // One flag per editor, in panel order, consumed by the merge loop in onResumeGuarded.
        boolean[] changed = new boolean[orderPanel.size()];
        for (int i = 0; i < orderPanel.size(); ++i) {
            changed[i] = ((OrderFieldEditor) orderPanel.get(i)).isChangedByUser();
        }
        out.putBooleanArray("CHANGED_BY_USER", changed);
        if (orderId != null) {
            out.putLong("ORDER_ID", orderId);
        }
        out.putBoolean("ATTACHED_ORDER_EXPANDED", orderPanel.isAttachedOrderExpanded());
        out.putBoolean("IBOT_EXPANDED", orderPanel.isIbotExpanded());
        out.putBoolean("PREVIEW_ORDER_EXPANDED", orderPanel.isPreviewExpanded());
        if (legsPanel != null) {
            out.putBoolean("LEGS_EXPANDED", legsPanel.isExpanded());
        }
        if (performanceDetailsPanel != null) {
            out.putBoolean("PERFORMANCE_DETAILS_EXPANDED", performanceDetailsPanel.isExpanded());
        }
        if (bondDetailsPanel != null) {
            out.putBoolean("BOND_DETAILS_EXPANDED", bondDetailsPanel.isExpanded());
        }
        out.putChar("ORDER_SIDE", orderSide);
        if (partitionId != null) {
            out.putString("PARTITION_ID", partitionId);
        }
        out.putBoolean("TRANSMIT_SLIDER_LOCK", transmitLocked);
    }

    /**
     * Both start methods add the counter extras before launching.
     */
    @Override
    public void startActivity(Intent intent) {
        addCounterExtras(intent);
        super.startActivity(intent);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        addCounterExtras(intent);
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * A counter of -1 means the launching intent had none, and then no extras are added. Otherwise
     * the counter and this class name are passed on to the started activity.
     */
    private void addCounterExtras(Intent intent) {
        int counterValue = getIntent().getIntExtra("atws.intent.counter", -1);
        if (counterValue != -1) {
            intent.putExtra("atws.intent.counter.class.name.delegate", OrderEditActivity.class.getName());
            intent.putExtra("atws.intent.counter.delegate", counterValue);
        }
    }

    /**
     * The TIF dialog is kept and reused, so the current conflict is set on each show. The leave
     * dialog is re-armed with the action stored on the controller.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case DIALOG_TIF_CONFLICT_HOLDER: {
                ((PresetDialog) dialog).setConflict(controller.getTifConflict());
                break;
            }
            case DIALOG_LEAVE_CONFIRM: {
                showLeaveConfirm(getController().getLeaveAction());
                break;
            }
            default: {
                super.onPrepareDialog(id, dialog);
            }
        }
    }

    /**
     * Only the order error dialog needs the Bundle, which carries its message under ERROR_MESSAGE;
     * all other ids go through the overload below.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle bundle) {
        switch (id) {
            case DIALOG_ORDER_ERROR:
                return OrderErrorDialogs.create(this, bundle);
            default:
                return super.onCreateDialog(id, bundle);
        }
    }

    /**
     * Builds each dialog once per id. The transmit confirm pairs resend with unlock, and the
     * cancel confirm runs showExitDialogTask on yes.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {
            case DIALOG_CONFIRM_RESEND_ORDER:
                dialog = ViewUtils.createConfirmDialog(this, R.string.TRANSMIT_ORDER_CONFIRM, resendOrderTask, unlockTransmitTask);
                dialog.setCancelable(true);
                break;
            case DIALOG_CANCEL_ORDER_CONFIRM:
                dialog = ViewUtils.createYesNoDialog(this, StringResources.get(atws.app.R.string.ARE_YOU_SURE_TO_CANCEL_ORDER), atws.app.R.string.YES, atws.app.R.string.NO, showExitDialogTask, null);
                break;
            case DIALOG_ORDER_STATUS:
                dialog = controller.createOrderStatusDialog();
                break;
            case DIALOG_SUCCESS_ORDER:
                dialog = controller.createOrderSuccessDialog();
                break;
            case DIALOG_LEAVE_CONFIRM:
                dialog = leaveConfirmDialog;
                break;
            case DIALOG_INIT_TRADE_ALERT:
                dialog = createInitTradeAlertDialog();
                break;
            case DIALOG_TRACK_ALERT_DATA:
                dialog = createTradeAlertDialog();
                break;
            case DIALOG_TIF_CONFLICT_HOLDER:
                dialog = controller.createTifConflictDialog(orderPanel);
                break;
            case DIALOG_TRANSMIT_NOT_READY:
                dialog = AlertDialogs.createNotReadyDialog(this, id);
                break;
            case DIALOG_FGBG_TRANSMIT: {
                dialog = AlertDialogs.createTransmitConfirmDialog(this, transmitTask, null, true, id);
                break;
            }
            case DIALOG_APPLIED_PRESETS_INFO:
                dialog = createPresetsAppliedDialog();
                break;
            case DIALOG_API_EXIT:
                dialog = ActivityHelper.createExitDialog(controller.getOrderCallback(), this);
                break;
            default:
                dialog = super.onCreateDialog(id);
        }
        return dialog;
    }

    /**
     * Both slider helpers post to the UI thread so they can be called from updateButtons wherever
     * it runs.
     */
    protected void enableSliders() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelSlider.enableSlide();
                transmitModifySlider.enableSlide();
                transmitSlider.enableSlide();
            }
        });
    }

    protected void disableSliders() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                cancelSlider.disableSlide();
                transmitModifySlider.disableSlide();
                transmitSlider.disableSlide();
            }
        });
    }

    /**
     * createController is tried first. Only when it yields null is a new subscription built from
     * the contract, side and close flag. Size is set only when nonzero, and the order id only when
     * present.
     */
    protected OrderEditSubscription getController() {

        if (controller == null) {
            OrderEditSubscription temp = createController();
            if (temp != null) {
                controller = temp;
            } else {
                controller = new OrderEditSubscription(this, getContract(), orderSide, orderClose);
                if (orderSize != 0) {
                    controller.setOrderSize(orderSize);
                }
                if (orderId != null) {
                    controller.setOrderId(orderId, false);
                }
            }
        }
        return controller;
    }

    @Override
    protected void resubscribe(boolean resubscription) {
        getController().resubscribe(resubscription);
    }

    /**
     * A null JSON from the panel means there is nothing to report, and no change is sent.
     */
    public void sendChangeType(OrderChangeType changeType) {
        JSONObject obj = orderPanel.toChangeJson(changeType);
        if (obj != null) {
            getController().sendChange(changeType, obj);
        }
    }

    /**
     * Stores a result only when the request code is nonzero, the result is OK and extras exist. It
     * is applied in onResumeGuarded, because pendingRequestCode 0 marks no result.
     */
    @Override
    protected void onResultReceived(int requestCode, int resultCode, final Intent data) {
        final Bundle extras = data != null ? data.getExtras() : null;
        if (requestCode != 0 && resultCode == RESULT_OK && extras != null) {
            wheelResult = extras.get("atws.activity.wheeleditor.result");
            pendingRequestCode = requestCode;
        }
    }

    /**
     * BACK marks the controller as leaving and asks for confirmation before finishing, and the
     * event is consumed. Other keys go to the base class.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            controller.setLeaving(true);
            confirmLeave(finishTask);
            return true;
        }
        return super.onKeyDown(keyCode, msg);
    }

    /**
     * A null action defaults to finishTask. The action is also stored on the controller so that
     * onPrepareDialog can re-arm the dialog when it is shown again.
     */
    private void showLeaveConfirm(Runnable onYes) {
        if (onYes == null) {
            onYes = finishTask;
        }
        OrderEditSubscription controller = getController();
        if (controller != null) {
            controller.setLeaveAction(onYes);
        }
        leaveConfirmDialog.setNegativeButton(StringResources.get(atws.app.R.string.NO), null);
        leaveConfirmDialog.setPositiveButton(StringResources.get(atws.app.R.string.YES), onYes);
        leaveConfirmDialog.setDefaultAction(onYes);
    }

    /**
     * An unmodified panel runs the action at once; otherwise the dialog's yes button runs it.
     */
    @Override
    public void confirmLeave(Runnable action) {
        if (orderPanel.isModified()) {
            showLeaveConfirm(action);
            leaveConfirmDialog.display();
        } else {
            action.run();
        }
    }

    /**
     * The suggested-values branch applies the values and shows any rules error on the calling
     * thread. Other responses set the combo flag, then on the UI thread apply the order data
     * (without its true flag), the rules and sendOrder, and refresh buttons and editing.
     */
    void onSecondaryOrder(final OrderRulesResponse ror, final char side) {
        final OrderChangeType type = ror.getChangeType();
        if (OrderRulesResponse.isSecondary(type)) {
            Logger.log("Processing secondary order rules!" + type, true);
        }
        if (OrderRulesResponse.isSuggestedValues(type)) {
            orderPanel.applySuggestedValues(ror);
            orderPanel.updateFieldStates();
            showOrderError(ror.getRules());
        } else {
            ror.getSettings().setCombo(isOrderTypeSupported());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (controller.getOrderRow().hasOrder() && controller.getOrderRow() instanceof OrderRow.OrderRowWrapper) {
                        orderPanel.applyOrderData((Object) controller.getOrderRow().getOrderData(), false);
                    }
                    orderPanel.applyOrderRules(ror, side);
                    sendOrder(type);
                    orderPanel.updateFieldStates();
                    orderPanel.refreshOrderFields();
                    orderPanel.setEditingEnabled(orderId == null || isOrderSubmitted());
                    updateButtons();
                }
            });
        }
    }

    /**
     * True for combos. An empty secType falls back to the contract info's combo flag; otherwise
     * the secType must equal the BAG code.
     */
    private boolean isOrderTypeSupported() {
        String secType = getContract().getSecType();
        return Logger.isEmpty((CharSequence) secType)
                ? getContract().getContractInfo().isCombo()
                : SecType.BAG.getCode().equals(secType);
    }

    /**
     * The order data is applied before discardChanges, so the loaded values become the baseline
     * and isModified starts false. The trade-alert prompt shows unless suppressed, and an orders
     * fragment is shown once it has been taken from the controller.
     */
    protected void onOrderLoaded(Long orderId) {
        changedByUser = null;
        orderPanel.switchToModifyMode();
        if (controller.getOrderRow().hasOrder() && controller.getOrderRow() instanceof OrderRow.OrderRowWrapper) {
            orderPanel.setFieldsEnabled(false);
            orderPanel.applyOrderData(controller.getOrderRow().getOrderData(), true);
        }
        // Only the first load assigns the id and locks the side; a later load for a known order
        // skips this.
        if (this.orderId == null) {
            statusBar.setSideEditable(false);
            onOrderIdAssigned(orderId);
        }
        orderPanel.discardChanges();
        if (isOrderSubmitted()) {
            orderPanel.updateFromSubmittedOrder(controller.getOrderRow());
        }
        updateButtons();
        if (!Features.isSuppressed(DIALOG_INIT_TRADE_ALERT)) {
            showDialog(DIALOG_INIT_TRADE_ALERT);
        }
        ContractOrdersFragment fragment = controller.takeOrdersFragment(orderId);
        if (fragment != null) {
            showOrdersFragment(fragment);
            controller.onOrdersFragmentShown(this);
        }
    }

    /**
     * The modify-mode block needs an orderId. isModifying needs an edited panel, a rules response
     * and a ready order or attached order. The cancel slider shows only when not modifying, not
     * read-only and the status is cancellable. A done status hides all three controls.
     */
    protected void updateButtons() {
        if (transmitModifySlider != null && transmitCancelButton != null && cancelSlider != null && orderId != null) {
            boolean isModifying = orderPanel.isModified() && controller.getRulesResponse() != null && (orderPanel.isOrderReady() || orderPanel.isAttachedOrderReady());
            ViewUtils.setVisible(transmitModifySlider, isModifying);
            ViewUtils.setVisible(transmitCancelButton, isModifying);
            ViewUtils.setVisible(cancelSlider,
                    !isModifying
                            && !orderPanel.isReadOnly()
                            && controller.getOrderRow().hasOrder()
                            && OrderStatuses.isCancellable((String) controller.getOrderRow().getStatus()));
            if (controller != null) {
                final OrderRow orderRow = controller.getOrderRow();
                if (orderRow.hasOrder() && OrderStatuses.isDone((String) orderRow.getStatus())) {
                    Logger.log("hiding transmitSlider since OrderStatus is done, " + orderRow, true);
                    transmitSlider.setVisibility(View.GONE);
                    previewButton.setVisibility(View.INVISIBLE);
                    cancelSlider.setVisibility(View.GONE);
                }
            }
        }
        // Transmit and preview are enabled only after a rules response and once the order, or its
        // attached order, is ready.
        if (transmitSlider != null) {
            boolean enabled = controller.getRulesResponse() != null && (orderPanel.isOrderReady() || orderPanel.isAttachedOrderReady());
            transmitSlider.setEnabled(enabled);
            previewButton.setEnabled(enabled);
        }

        if (cancelSlider != null) {
            cancelSlider.setEnabled((orderId != null && controller.getOrderRow().hasOrder() && OrderStatuses.isCancellable((String) controller.getOrderRow().getStatus())));
        }
        // The placeholder stays while any slider is not GONE; INVISIBLE still counts as present.
        atws.shared.util.ViewUtils.setVisible(placeholderView, (transmitSlider.getVisibility() != View.GONE ||
                                                        transmitModifySlider.getVisibility() != View.GONE ||
                                                        cancelSlider.getVisibility() != View.GONE));

        // A locked transmit disables every slider, including cancel, until the lock is cleared.
        if (!transmitLocked) {
            enableSliders();
        } else {
            disableSliders();
        }

        orderPanel.updatePreviewButton(previewButton);
        updateAmountLabels();
    }

    /**
     * Credit or debit is shown only for combos that are not stop-limit by attach and have a Double
     * limit price. The limit holder is hidden only when stop-limit by attach applies and the price
     * is not editable.
     */
    private void updateAmountLabels() {
        ViewUtils.AmountType amountType = ViewUtils.AmountType.NONE;
        if (orderPanel != null) {
            boolean stopLimitByAttach = orderPanel.isStopLimitByAttach();
            if (isOrderTypeSupported() && !stopLimitByAttach) {
                Object value = orderPanel.getLimitPrice();
                if (value instanceof Double) {
                    amountType = ViewUtils.getAmountType(orderPanel.getOrderAction(), (Double) value);
                }
            }
            ViewUtils.setVisible(limitPriceHolder, !stopLimitByAttach || orderPanel.isLimitPriceEditable());
        }
        boolean showCredit = amountType == ViewUtils.AmountType.CREDIT;
        boolean showDebit = amountType == ViewUtils.AmountType.DEBIT;

        ViewUtils.setVisible(creditLabel, showCredit);
        ViewUtils.setVisible(debitLabel, showDebit);
    }

    /**
     * With ignoreLabels set, both preview labels are hidden whatever the amount.
     */
    private void updatePreviewLabels(boolean ignoreLabels) {
        ViewUtils.AmountType amountType = ViewUtils.AmountType.NONE;
        if (!ignoreLabels && isOrderTypeSupported() && orderPanel != null) {
            amountType = ViewUtils.getAmountType(orderPanel.getOrderAction(), orderPanel.getPreviewAmount());
        }
        boolean showCredit = amountType == ViewUtils.AmountType.CREDIT;
        boolean showDebit = amountType == ViewUtils.AmountType.DEBIT;

        ViewUtils.setVisible(previewCreditLabel, showCredit);
        ViewUtils.setVisible(previewDebitLabel, showDebit);
    }

    protected void setPreviewVisible(boolean shouldShow) {
        ViewUtils.setFabVisible(previewButton, shouldShow);
    }

    /**
     * Does nothing before the panel exists; otherwise the preview collapses on the UI thread.
     */
    protected void resetPreview() {
        if (orderPanel != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    orderPanel.setPreviewExpanded(false);
                    orderPanel.updatePreviewButton(previewButton);
                }
            });
        }
    }

    /**
     * Switches the screen to modify mode. The new-order slider is hidden, the modify slider
     * attached, and cancel shown unless read-only. A status already on the row is checked for
     * completion.
     */
    private void onOrderIdAssigned(Long orderId) {
        this.orderId = orderId;
        Logger.log("hiding transmitSlider. set orderId=" + orderId, true);
        transmitSlider.setVisibility(View.GONE);
        orderPanel.setModifySlider(transmitModifySlider);
        if (!orderPanel.isReadOnly()) {
            cancelSlider.setVisibility(View.VISIBLE);
        }
        if (controller.getOrderRow().hasOrder()) {
            checkOrderIsDone((String) controller.getOrderRow().getStatus());
        }
    }

    /**
     * A done status hides transmit, preview and cancel. A status of exactly "Cancelled" also
     * finishes the screen after 2000 ms, through finishTask on the UI thread.
     */
    private void checkOrderIsDone(String status) {
        if (OrderStatuses.isDone(status)) {
            orderPanel.onOrderDone();
            Logger.log("hiding transmitSlider. checkOrderIsDone orderDone, " + status, true);
            transmitSlider.setVisibility(View.GONE);
            previewButton.setVisibility(View.INVISIBLE);
            cancelSlider.setVisibility(View.GONE);
        }
        if ("Cancelled".equals(status)) {
            CountdownTimer.schedule("SelfDestructor", 2000L, new Runnable() {
                @Override
                public void run() {
                    runOnUiThread(finishTask);
                }
            });
        }
    }

    /**
     * All three must hold. A loaded row with no orderId, or an orderId whose row has no order yet,
     * counts as not submitted.
     */
    private boolean isOrderSubmitted() {
        return (controller.getOrderRow() != null) && (controller.getOrderRow().hasOrder()) && (orderId != null);
    }

    /**
     * Leg rows are rebuilt only when the formatted text changes and parses to at least one leg;
     * zero legs keeps the previous rows. The header symbol is updated only when it is non-empty.
     */
    protected void updateFromContract() {
        pricePanel.update(contract);
        String legs = getContract().getComboLegs();
        if (legsContainer != null && !Logger.isEmpty((CharSequence) legs)) {
            final String text = MessageBuilder.formatLegs(legs, orderSide);
            if (!Logger.areEqual(legsDescription, text)) {
                legsDescription = text;
                List<List<String>> comboDescription = LegsSection.parseLegs(legsDescription);
                int legsCnt = comboDescription.size();
                if (legsCnt > 0) {
                    legsPanel.setItemCount(legsCnt);
                    LegsSection.fillLegsContainer(legsContainer, comboDescription, buyBlue100Color, negativeRed100Color);
                }
            }
        }
        if (statusBar != null) {
            String symbol = SymbolInfo.symbolOf(contract);
            if (Logger.isNotEmpty((CharSequence) symbol)) {
                statusBar.setSymbol(symbol, orderSide);
            }
        }
        if (bondDetailsPanel != null) {
            bondDetailsPanel.setDataSource(contract);
        }
        // Retried on each quote update; the container check makes it a no-op once inflated.
        initPerformanceDetails();
    }

    /**
     * Posts the refresh so that callers on other threads do not touch the views.
     */
    void refreshOrderStatus() {
        runOnUiThread(refreshStatusTask);
    }

    void unlockTransmit() {
        transmitLocked = false;
    }

    /**
     * The conflict is stored before showDialog so that onPrepareDialog can hand it to the reused
     * dialog.
     */
    protected void onTifConflict(OrderEntryDataHolder.TifConflictHolder holder) {
        controller.setTifConflict(holder);
        showDialog(DIALOG_TIF_CONFLICT_HOLDER);
    }

    /**
     * The panel stores the response before the labels are computed from its preview amount.
     */
    public void onPreviewResponse(OrderPreviewRequest.OrderPreviewResponse response) {
        orderPanel.setPreviewResponse(response);
        updatePreviewLabels(false);
    }

    /**
     * Yes, also the default action, creates the alert directly when the feature allows it, or else
     * opens the alert-details dialog. No suppresses this prompt through Features.
     */
    private BaseDialog createInitTradeAlertDialog() {
        final BaseDialog dialog = new BaseDialog(this, DIALOG_INIT_TRADE_ALERT, false, false);
        final Runnable yesTask = new Runnable() {
            @Override
            public void run() {
                if (Control.getInstance().getFeatures().hasDirectTradeAlerts()) {
                    controller.createTradeAlert();
                } else {
                    showDialog(DIALOG_TRACK_ALERT_DATA);
                }
            }
        };
        dialog.setMessageText(StringResources.format(atws.app.R.string.INIT_TRADE_ALERT, "${mobileTws}"));
        dialog.setDefaultAction(yesTask);
        dialog.setPositiveButton(StringResources.get(atws.app.R.string.YES), yesTask);
        dialog.setNegativeButton(StringResources.get(atws.app.R.string.NO), new Runnable() {
            @Override
            public void run() {
                Features.suppress(DIALOG_INIT_TRADE_ALERT);
            }
        });
        return dialog;
    }

    /**
     * For an allocation account of a non-FA user, the account on the placed order replaces the
     * selected one when it is an Account.
     */
    private BaseDialog createTradeAlertDialog() {
        Account account = Control.getInstance().getAccount();
        if (account != null && account.isAllocation() && !Control.getInstance().getUser().isFa()) {
            final OrderRow orderRow = controller.getOrderRow();
            final Object selectedProposal = orderRow.hasOrder() ? orderRow.getOrderAccount() : null;
            if (selectedProposal instanceof Account) {
                Logger.log(String.format("OrderEditActivity: Trade Alert for none-FA user with selected %s, using %s from placed order.", account, selectedProposal), true);
                account = (Account) selectedProposal;
            }
        }
        String alertName = AppPersistentSettings.instance.getTradeAlertName();
        // Strips tabs and line breaks, then trims. For example, "My\tAlert \n" becomes "MyAlert".
        if (Logger.isNotEmpty((CharSequence) alertName)) {
            alertName = alertName.replaceAll("[\\t\\n\\r]", "").trim();
        }
        final String f_alertName = alertName;
        final Account f_account = account;
        return AlertDialogs.createTradeAlertDialog(this, DIALOG_TRACK_ALERT_DATA, alertName, new Runnable() {
            @Override
            public void run() {
                final ConditionData condition = ConditionData.create(f_alertName, f_account);
                final AlertStatusUpdater updater = new AlertStatusUpdater();
                final AlertRequest request = new AlertRequest();
                // Failure shows a toast on the UI thread. Success suppresses the initial prompt
                // and then activates the new alert by its id, reporting an activation failure the
                // same way.
                request.send(true, condition, new AlertCallback() {
                    @Override
                    public void onFailure() {
                        Logger.error("New alert creation failed:" + request.getError());
                        showError(request.getError());
                    }

                    private void showError(final String error) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(OrderEditActivity.this, error, Toast.LENGTH_LONG).show();
                            }
                        });
                    }

                    @Override
                    public void onSuccess() {
                        if (Logger.isDebug()) Logger.debug("New alert creation success");
                        Features.suppress(DIALOG_INIT_TRADE_ALERT);
                        updater.setActive(request.getAlertId(), true, new AlertCallback() {
                            @Override
                            public void onFailure() {
                                Logger.error("[alertId=" + request.getAlertId() + ";active=true failed:" + updater.getError());
                                showError("Activation/Deactivation failed:" + updater.getError());
                            }

                            @Override
                            public void onSuccess() {
                                if (Logger.isDebug()) {
                                    Logger.debug("[alertId=" + request.getAlertId() + "] Alert status set to active=true");
                                }
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * "Don't show" suppresses the dialog id and marks the panel's preset holder when one exists.
     * The neutral button has no action.
     */
    private BaseDialog createPresetsAppliedDialog() {
        final BaseDialog dialog = new BaseDialog(this, DIALOG_APPLIED_PRESETS_INFO, false, false);
        dialog.setMessageRes(R.string.PRESETS_APPLIED_DIALOG_MESSAGE);
        dialog.setPositiveButton(StringResources.get(R.string.PRESETS_APPLIED_DIALOG_DONT_SHOW), new Runnable() {
            @Override
            public void run() {
                Features.suppress(DIALOG_APPLIED_PRESETS_INFO);
                OrderEntryDataHolder.PresetHolder holder = null;
                if (orderPanel != null) {
                    holder = orderPanel.getPresetHolder();
                }
                if (holder != null) {
                    holder.setDontShowAgain(true);
                }
            }
        });
        dialog.setNeutralButton(StringResources.get(R.string.PRESETS_APPLIED_DIALOG_KEEP_SENDING), null);
        // The neutral button exists only once the dialog is shown, so its text color is set in the
        // show listener.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Button button = dialog.getButton(DialogInterface.BUTTON_NEUTRAL);
                button.setTextColor(ViewUtils.getAttrColor(button.getContext(), R.attr.primary_text));
            }
        });
        return dialog;
    }

    private void saveOrder() {
        sendOrder(null);
    }

    /**
     * Applies the panel to the controller's row, then reports any error from the current rules
     * response. A null changeType marks the automatic save from onResumeGuarded.
     */
    void sendOrder(OrderChangeType changeType) {
        orderPanel.applyOrder(controller.getOrderRow(), true, changeType);
        OrderRulesResponse rulesResponse = controller.getRulesResponse();
        OrderRules rules = rulesResponse != null ? rulesResponse.getRules() : null;
        showOrderError(rules);
    }

    /**
     * An error dialog appears only for a new order (orderId null) whose rules carry a non-empty
     * message.
     */
    private void showOrderError(OrderRules ordersRules) {
        String message = ordersRules != null ? ordersRules.getErrorMessage() : null;
        if (Logger.isNotEmpty((CharSequence) message) && orderId == null) {
            Bundle b = new Bundle();
            b.putString("ERROR_MESSAGE", message);
            showDialog(DIALOG_ORDER_ERROR, b);
        }
    }

    /**
     * Passes the chosen option on to the controller together with the current side.
     */
    public void applyOrderOption(Integer option) {
        controller.applyOrderOption(orderSide, option);
    }

    /**
     * The simplified-UI toggle flips the persisted setting and updates all three sliders. The Ask
     * IBot toggle is added only when the feature is allowed, and a cancel-all-orders entry is
     * always appended.
     */
    @Override
    public List<PageConfigContext<? extends Object>> getContexts() {
        List<PageConfigContext<? extends Object>> cs = new ArrayList<>();
        ActivityHelper.addNoOpAction(this, getOrderTemplate().getOrigin(), cs);
        Runnable togglePresets = new Runnable() {
            @Override
            public void run() {
                boolean simplified = !AppPersistentSettings.instance.isSimplifiedUi();
                AppPersistentSettings.instance.setSimplifiedUi(simplified);
                transmitSlider.setSimplified(simplified);
                transmitModifySlider.setSimplified(simplified);
                cancelSlider.setSimplified(simplified);
            }
        };
        cs.add(new PageConfigContext<>(
                StringResources.get(R.string.SIMPLIFIED_USER_INTERFACE),
                PageConfigContext.ItemType.CHECK_BOX_DISMISS,
                togglePresets,
                AppPersistentSettings.instance.isSimplifiedUi(),
                "SimplifiedUserInterface"));

        if (Control.getInstance().getFeatures().isAskIbotAllowed()) {
            Runnable toggleAskIBot = new Runnable() {
                @Override
                public void run() {
                    boolean simplified = !AppPersistentSettings.instance.isShowAskIbot();
                    AppPersistentSettings.instance.setShowAskIbot(simplified);
                    orderPanel.updateAskIbotVisibility();
                }
            };
            cs.add(new PageConfigContext<>(
                    StringResources.get(R.string.SHOW_ASK_IBOT),
                    PageConfigContext.ItemType.CHECK_BOX_DISMISS,
                    toggleAskIBot,
                    AppPersistentSettings.instance.isShowAskIbot(),
                    "ShowAskIbot"));
        }

        ActivityHelper.addCancelAllOrdersAction(this, cs, true);

        return cs;
    }

    /**
     * Returns null when the contract has no performance panel.
     */
    @Override
    public PerformanceDetailsWebViewWrapper getWrapper() {
        return performanceDetailsPanel != null ? performanceDetailsPanel.getWrapper() : null;
    }

    /**
     * Reports the current change type again when the subscription stops.
     */
    @Override
    public void onSubscriptionStopped() {
        sendChangeType(orderPanel.getChangeType());
    }

}
