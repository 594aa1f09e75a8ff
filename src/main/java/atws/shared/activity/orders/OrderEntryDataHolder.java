/*
 * Drives the order entry form: it builds an editor over each of the host's field views, feeds the
 * editors the order rules and the server's order row, and turns their values back into an order
 * request, a rules request or a saved bundle. The class is itself the list of editors; the `items`
 * list holds the main ones, and the attached-order editors are appended only to the outer list.
 * Editors report edits through itemChangeCallback, or through itemValueCallback, which also passes
 * the previous value; these rerun visibility, fire dependent recalculations and may ask the host
 * for fresh server rules. The int state goes from 1 (editing) to 2 in lockForSubmit and to 3 in
 * markSubmitted, and it gates TIF changes and the askIBot panel. Visibility passes and follow-up
 * work are posted to the scroll view's handler, or run at once while that view has no handler.
 */
package atws.shared.activity.orders;

import account.Account;
import account.LineWriter.AccountType;
import account.ConversionMode;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.NestedScrollView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import atws.shared.AppResources.ColorRes;
import atws.shared.AppResources.IdRes;
import atws.shared.AppResources.LayoutRes;
import atws.shared.AppResources.StringRes;
import atws.shared.activity.help.HelpDialogs;
import atws.shared.activity.watcher.ViewWatcher;
import atws.shared.dialogs.Features;
import atws.shared.resources.StringResources;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.ui.component.ChevronDrawable2;
import atws.shared.ui.component.TwsSlider;
import atws.shared.util.ViewUtils;

import account2.Control;
import contract.ContractId;
import orders.listener.OrderPreviewRequest;
import control.Price;
import control.PriceRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import messages.InvalidDataException;

import org.json.JSONObject;

import app.order.rules.AttachedOrderParams;
import orders.ControlState;
import app.order.rules.OptionAccount;
import app.order.rules.OrderChangeType;
import app.order.rules.OrderParamKey;
import app.order.rules.OrderRequest;
import app.order.rules.OrderRow;
import app.order.rules.OrderRules;
import app.order.rules.OrderRulesResponse;
import app.order.rules.OrderType;
import app.order.rules.OrderTypeCollection;
import app.order.rules.OrderTypeItem;
import app.order.rules.StopType;
import app.order.rules.Tif;
import app.order.rules.TifValue;
import orders.preview.PreviewResponse;

import ui.color.ColorParser;

import utils.Logger;
import utils.NumberParser;
import utils.ObjectList;
import utils.Predicate;
import utils.StringList;
import utils.StringSplitter;

/**
 * Holds the order entry field editors and keeps them in sync with the order data and the order rules.
 */
public class OrderEntryDataHolder extends ArrayList<OrderFieldEditor<?>> {

    /**
     * Delay handed to postDelayed for each visibility pass in checkVisibility. At 0 the pass still
     * goes through the handler queue and runs on a later loop turn. Any other value also writes a
     * debug line each time a pass is scheduled. The field is public, static and mutable, so it
     * applies to every instance at once.
     */
    public static long checkDelayMs = 0L;

    /**
     * Each key pairs an int id with a label. setValueByKey matches an editor by this id through
     * paramKey().id(). The two attached-order TIF keys reuse the plain time-in-force label, which
     * is why itemLabel prefixes those rows when it names them. emptyKey and trailingUnitKey carry
     * an empty label.
     */
    public static final OrderParamKey emptyKey = new OrderParamKey(0, "");
    public static final OrderParamKey limitPriceKey = new OrderParamKey(1, StringResources.getString(StringRes.LIMIT_PRICE));
    public static final OrderParamKey quantityKey = new OrderParamKey(2, StringResources.getString(StringRes.QUANTITY));
    public static final OrderParamKey displaySizeKey = new OrderParamKey(3, StringResources.getString(StringRes.DISPLAY_SIZE));
    public static final OrderParamKey trailingAmountKey = new OrderParamKey(4, StringResources.getString(StringRes.TRAILING_AMOUNT));
    public static final OrderParamKey stopPriceKey = new OrderParamKey(5, StringResources.getString(StringRes.STOP_PRICE));
    public static final OrderParamKey triggerPriceKey = new OrderParamKey(18, StringResources.getString(StringRes.TRIGGER_PRICE));
    public static final OrderParamKey relOffsetKey = new OrderParamKey(6, StringResources.getString(StringRes.REL_OFFSET));
    public static final OrderParamKey relPrcOffsetKey = new OrderParamKey(7, StringResources.getString(StringRes.REL_PRC_OFFSET));
    public static final OrderParamKey timeInForceKey = new OrderParamKey(8, StringResources.getString(StringRes.TIME_IN_FORCE));
    public static final OrderParamKey profitTakerLimitPriceKey = new OrderParamKey(9, StringResources.getString(StringRes.PROFIT_TAKER_LIMIT_PRICE));
    public static final OrderParamKey stopLossStopPriceKey = new OrderParamKey(10, StringResources.getString(StringRes.STOP_LOSS_STOP_PRICE));
    public static final OrderParamKey stopLossTypeKey = new OrderParamKey(11, StringResources.getString(StringRes.STOP_LOSS_TYPE));
    public static final OrderParamKey stopLossLimitPriceKey = new OrderParamKey(12, StringResources.getString(StringRes.STOP_LOSS_LIMIT_PRICE));
    public static final OrderParamKey lmtOffsetKey = new OrderParamKey(13, StringResources.getString(StringRes.LMT_OFFSET));
    public static final OrderParamKey tifProfitTakerKey = new OrderParamKey(14, StringResources.getString(StringRes.TIME_IN_FORCE));
    public static final OrderParamKey tifStopLossKey = new OrderParamKey(15, StringResources.getString(StringRes.TIME_IN_FORCE));
    public static final OrderParamKey orderTypeKey = new OrderParamKey(16, StringResources.getString(StringRes.ORDER_TYPE));
    public static final OrderParamKey trailingUnitKey = new OrderParamKey(17, "");

    /**
     * Order type of every attached profit taker built by createProfitTaker. It is also the type
     * whose "o" flag decides whether the profit taker may offer the outside-RTH option.
     */
    private static final OrderType defaultOrderType = OrderType.LIMIT;

    /**
     * These labels are read from string resources once, when the class loads, and the error texts
     * built further down reuse them.
     */
    public static final String attachOrderLabel = StringResources.getString(StringRes.ATTACH_ORDER);
    public static final String yesLabel = StringResources.getString(StringRes.YES);
    public static final String noLabel = StringResources.getString(StringRes.NO);
    public static final String timeInForceLabel = StringResources.getString(StringRes.TIME_IN_FORCE);
    public static final String invalidLabel = StringResources.getString(StringRes.INVALID);
    public static final String correctErrorsLabel = StringResources.getString(StringRes.CORRECT_ERRORS_BEFORE_SUBMITTING_PLURAL_V2);

    /**
     * The last row passed to updateItems; it is null until then and again after updateItems(null).
     * Most queries below answer false, or fall back to defaults, while it is null.
     */
    private OrderRow currentOrder;
    /**
     * Set only by markSubmitted. Once it is true, updateItems overwrites every editor from the
     * row, even touched ones, and isEditingLocked reports locked.
     */
    private boolean submitted;
    /**
     * Set by setShown. toParcelable returns null while this is false, so a hidden form saves
     * nothing.
     */
    private boolean visible;
    /**
     * Becomes true on the first applyRules and never goes back. isOrderReady, isRulesApplied and
     * isEditingLocked read it.
     */
    private boolean dataLoaded;
    /**
     * Side character from applyRules or setSide. The value 'E' hides the order type and TIF rows.
     * The price math below uses host.side() instead, not this field.
     */
    private char side;
    /**
     * 1 while the order is being entered, 2 after lockForSubmit, 3 after markSubmitted. Only state
     * 1 lets tifItem change, sets the default order type in applyRules, and makes the askIBot
     * panel available.
     */
    private int state = 1;

    /**
     * Both runnables scroll to attachedOrdersContainer. They are held as fields so that the same
     * instance is posted each time.
     */
    private final Runnable scrollAfterPriceChangeRunnable = new Runnable() {
        @Override
        public void run() {
            scrollHelper.scrollTo(attachedOrdersContainer);
        }
    };

    private final Runnable scrollAfterTifRunnable = new Runnable() {
        @Override
        public void run() {
            scrollHelper.scrollTo(attachedOrdersContainer);
        }
    };

    /**
     * Shared by the three TIF spinners. On an order that is not active it accepts every TIF. On an
     * active order with no TIF code it accepts none. Otherwise an item passes if both the order's
     * current TIF and the item are in Tif.STANDARD, or if the item equals the current TIF. So an
     * order whose current TIF is outside Tif.STANDARD can only keep that TIF, while a standard TIF
     * may move to any other standard one.
     */
    private final Predicate tifFilter = new Predicate() {
        @Override
        public boolean accept(Object item) {
            if (!isOrderActive()) {
                return true;
            }
            String tifCode = currentOrder != null && currentOrder.tif() != null ? currentOrder.tif().toString() : "";
            if (Logger.isEmpty(tifCode)) {
                return false;
            }
            // TIF currently set on the order
            Tif currentTif = Tif.fromCode(tifCode, true);
            List availableTifs = Arrays.asList(Tif.STANDARD);
            Tif itemTif = ((TifValue) item).tif();
            return availableTifs.contains(currentTif) && availableTifs.contains(itemTif)
                    || Logger.areEqual(currentTif, itemTif);
        }
    };

    /**
     * Cleared by setEditingEnabled(false). While it is false, itemChangeCallback drops every edit
     * after logging it.
     */
    private boolean editingEnabled = true;

    /**
     * Central handler for editor edits. It first works out what kind of item changed, then runs
     * visibility, touched marking, toggles, scrolling and per-field recalculations, and finally
     * refreshes the host and the preset badge. Items are compared by identity with the fields
     * below, so only these exact instances trigger their branches.
     */
    private final OrderFieldEditor.ChangeCallback itemChangeCallback = new OrderFieldEditor.ChangeCallback() {
        @Override
        public void onValueChanged(Object item, Object value) {
            if (!isEnabled()) {
                Logger.log("OrderEntryDataHolder.ManagedOrderChangeCallback ignored " + item + "|value" + value, true);
                return;
            }
            // These four editors change which attached-order rows are shown, so they lead to a
            // visibility pass and a scroll to the attached orders.
            boolean attachedOrdersChanged = item == profitTakerSwitchItem || item == stopLossSwitchItem
                    || item == attachButtonItem || item == stopTypeItem;
            boolean askIBotChanged = item == askIBotButtonItem;
            boolean orderTypeChanged = item == orderTypeItem;

            // Pressing the attach button invalidates the displayed-controls part of both switches'
            // control states, so they rebuild what they show.
            if (item == attachButtonItem) {
                ControlState profitTakerState = profitTakerSwitchItem.controlState();
                if (profitTakerState != null) {
                    profitTakerState.invalidate(ControlState.Part.DISPLAYED_CONTROLS);
                }
                ControlState stopLossState = stopLossSwitchItem.controlState();
                if (stopLossState != null) {
                    stopLossState.invalidate(ControlState.Part.DISPLAYED_CONTROLS);
                }
            }

            // checkVisibility is posted. The handlers below therefore usually run before the pass,
            // unless the scroll view has no handler yet, in which case the pass runs at once.
            if (orderTypeChanged || attachedOrdersChanged) {
                checkVisibility();
            }

            if (orderTypeChanged) {
                onOrderTypeChanged();
            }

            // The first edit marks the editor touched. From then on updateItems skips it unless it
            // accepts server updates, so the user's value survives later rows from the server.
            if (item instanceof OrderFieldEditor && !((OrderFieldEditor) item).isTouched()) {
                ((OrderFieldEditor) item).setTouched(true);
                ((OrderFieldEditor) item).refreshState();
            }

            // Switch values arrive as Boolean. Only turning a switch on fills in defaults; turning
            // it off does nothing here.
            if (item == profitTakerSwitchItem) {
                onProfitTakerToggled((Boolean) value);
            } else if (item == stopLossSwitchItem) {
                onStopLossToggled((Boolean) value);
            }

            if (attachedOrdersChanged) {
                scrollToAttachedOrders();
            }

            // Each press of the askIBot button flips the row's visibility, after the scroll has
            // been posted.
            if (askIBotChanged) {
                scrollToIBot();
                iBotRowItem.setVisible(!iBotRowItem.isVisible());
            }

            // Dispatched by identity. The casts assume the limit price and limit offset editors
            // report Double values.
            if (item == limitPriceItem) {
                onLimitPriceChanged((Double) value);
            } else if (item == lmtOffsetItem) {
                onLimitOffsetChanged((Double) value);
            } else if (item == stopPriceItem) {
                onStopPriceChanged();
            } else if (item == quantityItem) {
                onQuantityChanged();
            } else if (item == accountItem) {
                Account account = accountItem.selectedAccount();
                viewWatcher.setAccount(account);
                if (account.allocation() != null && account.allocation().method() != null) {
                    allocationItem.setValue(account.allocation().method());
                }
                allocationItem.updateVisibility();
                allocationPercentItem.updateVisibility();
            } else if (item == allocationItem) {
                allocationPercentItem.updateVisibility();
            } else if (item == stopTypeItem) {
                onStopTypeChanged();
            }

            // Any accepted edit collapses an open preview panel.
            if (previewPanel != null && previewPanel.isExpanded()) {
                previewPanel.setExpanded(false);
            }
            // Ends every accepted edit. presetHolder.markModified hides the preset badge once any
            // editor is touched.
            host.refreshState();
            presetHolder.markModified(hasTouchedItems());
        }
    };

    /**
     * Used by editors whose handlers need the previous value: the three TIF spinners and the
     * trailing amount and unit. It runs the common handler first and then onItemValueChanged; the
     * two-argument form passes a null previous value.
     */
    private final OrderFieldEditor.ExtendedCallback itemValueCallback = new OrderFieldEditor.ExtendedCallback() {
        @Override
        public void onValueChanged(Object item, Object value) {
            onValueChanged(item, value, null);
        }

        @Override
        public void onValueChanged(Object item, Object value, Object previous) {
            itemChangeCallback.onValueChanged(item, value);
            onItemValueChanged(item, value, previous);
        }
    };

    /**
     * Host that supplies the views, the activity, the rules, the side and the rules requests.
     */
    private final OrderHost host;
    private final NestedScrollView scrollView;
    /**
     * Main editors only. updateMainItems walks this list, and setupItems copies it into the outer
     * list before appending the attached-order editors.
     */
    private final ArrayList<OrderFieldEditor<?>> items;
    private final View placeholder;
    private AppBarLayout appBarLayout;
    /**
     * Scrolls the form to a view; it is built from the app bar and the placeholder.
     */
    private final AppBarScroller scrollHelper;
    /**
     * Colors resolved once in the constructor from theme attributes, then reused by the slider and
     * the preview panel for buy and sell sides.
     */
    private int buyBlueText;
    private int buyBlueBackground;
    private int negativeRedText;
    private int negativeRedBackground;
    private int buyBlue5;
    private int negativeRed5;
    private final TextOrderItem statusItem;
    private final AccountSelectorItem accountItem;
    private final TextOrderItem actionItem;
    private final OrderParamItemQty quantityItem;
    private final TifSpinnerController tifItem;
    private final TifSpinnerController profitTakerTifItem;
    private final TifSpinnerController stopLossTifItem;
    private final AbstractSpinnerEditor<OrderTypeItem> orderTypeItem;
    private final TextOrderItem orderSubTypeItem;
    private final OrderParamItemPrice limitPriceItem;
    private final OrderParamItemTrailingAmount trailingItem;
    private final OrderParamItemTrailingAmountUnit trailingUnitItem;
    private final OrderParamItemPrice stopPriceItem;
    private final OrderParamItemPrice triggerPriceItem;
    private final OrderParamItemPrice offsetItem;
    private final OrderParamItemPercent percentItem;
    private final DisplaySizeItem displaySizeItem;
    private final AbstractSpinnerEditor<Character> optAccItem;
    private final View attachedOrdersContainer;
    private final AttachButtonItem attachButtonItem;
    private final AttachButtonItem askIBotButtonItem;
    private final IBotRowItem iBotRowItem;
    private final AttachSwitchItem profitTakerSwitchItem;
    private final AttachSwitchItem stopLossSwitchItem;
    private final AttachDescriptionItem attachDescriptionItem;
    private final OrderParamItemPrice profitTakerLimitPriceItem;
    private final OrderParamItemPrice stopLossStopPriceItem;
    private final AbstractSpinnerEditor<StopType> stopTypeItem;
    private final OrderParamItemPrice stopLossLimitPriceItem;
    private final LimitOffsetItem lmtOffsetItem;
    /**
     * Null when the preview feature is off. Every use guards for that, and isRelativeNoPreview
     * reads this null as previews being off.
     */
    private final PreviewPanel previewPanel;
    private final AllocationMethodSpinner allocationItem;
    private final AllocationPercentItem allocationPercentItem;
    /**
     * Shows or hides the badge for an applied preset; see PresetHolder.
     */
    private PresetHolder presetHolder;
    private final LabelRowsController algoParamsView;
    /**
     * Watches the decor view. On each update it posts a check of whether the selected account is
     * view-only.
     */
    private final ViewWatcher viewWatcher;
    /**
     * Chevron shown on the preview button, flipped to match the panel's expanded state.
     */
    private ChevronDrawable2 chevronDrawable;

    /**
     * Builds the editors in an order where each one exists before a later constructor receives it:
     * orderTypeItem goes into the attach items, attachButtonItem into the switches, and the
     * switches into the description item. The anonymous overrides reach other fields through
     * OrderEntryDataHolder.this only when they are called, so fields assigned later in the
     * constructor are fine there.
     */
    public OrderEntryDataHolder(OrderHost host) {
        this.host = host;
        scrollView = (NestedScrollView) host.findViewById(IdRes.oe_scroll);
        items = new ArrayList<>();
        placeholder = host.findViewById(IdRes.placeholder);
        appBarLayout = (AppBarLayout) this.host.findViewById(IdRes.appBarLayout);
        scrollHelper = new AppBarScroller(appBarLayout, placeholder);
        Activity activity = host.getActivity();
        buyBlueText = ViewUtils.resolveColor(activity, ColorRes.buy_blue_100);
        buyBlueBackground = ViewUtils.resolveColor(activity, ColorRes.buy_blue_background);
        negativeRedText = ViewUtils.resolveColor(activity, ColorRes.negative_red_100);
        negativeRedBackground = ViewUtils.resolveColor(activity, ColorRes.negative_red_background);
        buyBlue5 = ViewUtils.resolveColor(activity, ColorRes.buy_blue_5);
        negativeRed5 = ViewUtils.resolveColor(activity, ColorRes.negative_red_5);
        // The account selector layout is placed into its stub and inflated before accountItem is
        // constructed.
        inflateStub(IdRes.account_selector_order_stub, LayoutRes.account_selector_order_drop_down_new);
        // The status text shows a numeric 0 as empty and any other number as its digits; null
        // shows empty. Colors come from the row as text through ColorParser, and the background is
        // forced fully opaque with alpha 255.
        statusItem = new TextOrderItem(host.getActivity(), host.findViewById(IdRes.LinearLayoutStatusHolder),
                IdRes.TextViewStatusValue) {
            @Override
            public void updateFromData(Object data) {
                OrderRow row = (OrderRow) data;
                Object status = row.statusText();
                String text = status instanceof Number ? ((Number) status).intValue() == 0 ? "" : status.toString()
                        : status == null ? "" : status.toString();
                valueView().setText(text);
                if (row.statusColor() != null) {
                    valueView().setTextColor(ColorParser.parse(row.statusColor().toString()));
                }
                if (row.statusBackground() != null) {
                    valueView().setBackgroundColor(ColorParser.withAlpha(255, ColorParser.parse(row.statusBackground().toString())));
                }
            }
        };
        accountItem = new AccountSelectorItem(host, itemChangeCallback);
        // A Character action of 'B' shows the buy text, 'S' the sell text, and any other character
        // the exercise text. A non-character action shows its own text, and null shows empty.
        actionItem = new TextOrderItem(host.getActivity(), host.findViewById(IdRes.LinearLayoutActionHolder),
                IdRes.TextViewActionValue) {
            @Override
            public void updateFromData(Object data) {
                OrderRow row = (OrderRow) data;
                if (row.action() instanceof Character) {
                    Character action = (Character) row.action();
                    valueView().setText(StringResources.getString(action.charValue() == 'B' ? StringRes.BUY
                            : action.charValue() == 'S' ? StringRes.SELL : StringRes.EXERCISE));
                } else {
                    valueView().setText(row.action() == null ? "" : row.action().toString());
                }
            }
        };
        // The quantity row stays visible whatever the rules or the order type say.
        quantityItem = new OrderParamItemQty(this, host.getActivity(), null, host.findViewById(IdRes.LinearLayoutQTYHolder),
                IdRes.TextViewQTYValue, IdRes.QtyDropDown, IdRes.QtyEditor,
                IdRes.QtyMinus, IdRes.QtyPlus, itemChangeCallback) {
            @Override
            public void updateVisibility() {
                setVisible(true);
            }
        };
        // Regular TIF spinner. Besides its key and activity, it pushes its allowed order types
        // onto the order type spinner and decides outside-RTH from the selected order type.
        tifItem = new TifSpinnerController(host, new ArrayList<TifValue>(), host.findViewById(IdRes.order_entry_tif_holder),
                itemValueCallback, "OE regular") {
            @Override
            public OrderParamKey paramKey() {
                return OrderEntryDataHolder.timeInForceKey;
            }

            @Override
            public boolean isActive() {
                return OrderEntryDataHolder.this.isOrderActive();
            }

            // A TIF that lists order types filters the order type spinner down to them. A clearing
            // call removes the filter only when it is a TIF filter, so a filter set by
            // restrictOrderTypes stays.
            @Override
            public void onTifChanged(TifValue tif, boolean clearFilter) {
                if (!clearFilter && !tif.orderTypes().isEmpty()) {
                    OrderEntryDataHolder.this.orderTypeItem.setFilter(new TifOrdTypeDependencyCriteria(tif.orderTypes()));
                    OrderEntryDataHolder.this.orderTypeItem.updateItems(null);
                } else if (clearFilter && OrderEntryDataHolder.this.orderTypeItem.getFilter() instanceof TifOrdTypeDependencyCriteria) {
                    OrderEntryDataHolder.this.orderTypeItem.setFilter(null);
                    OrderEntryDataHolder.this.orderTypeItem.updateItems(null);
                }
            }

            // The base visibility logic runs first, then this hides the row on side 'E' regardless
            // of its result.
            @Override
            public void updateVisibility() {
                super.updateVisibility();
                setVisible(OrderEntryDataHolder.this.side != 'E');
            }

            @Override
            public boolean isOutsideRthAllowed() {
                return OrderEntryDataHolder.this.isOutsideRthAllowed(OrderEntryDataHolder.this.orderTypeItem.getValue(),
                        (TifValue) OrderEntryDataHolder.this.tifItem.getValue());
            }

            @Override
            public Object outsideRthFrom(OrderRow row) {
                return row.outsideRth();
            }

            // Changes are blocked when the app-wide read-only state is on, or once state has left
            // 1 after lockForSubmit or markSubmitted.
            @Override
            protected boolean isChangeBlocked() {
                return isReadOnly() || OrderEntryDataHolder.this.state != 1;
            }
        };
        tifItem.setFilter(tifFilter);
        // The profit taker's TIF is not mandatory and is shown only for a profit taker or a
        // bracket. Its outside-RTH option is judged with the LIMIT order type item, since every
        // profit taker is sent as a limit order.
        profitTakerTifItem = new TifSpinnerController(host, new ArrayList<TifValue>(),
                host.findViewById(IdRes.order_entry_tif_profit_taker_holder), itemValueCallback, "OE Profit Taker") {
            @Override
            public OrderParamKey paramKey() {
                return OrderEntryDataHolder.tifProfitTakerKey;
            }

            @Override
            public boolean isMandatory() {
                return false;
            }

            @Override
            public boolean isActive() {
                return OrderEntryDataHolder.this.isOrderActive();
            }

            @Override
            public void updateVisibility() {
                super.updateVisibility();
                AttachedOrderKind kind = OrderEntryDataHolder.attachedOrderKind(OrderEntryDataHolder.this.profitTakerSwitchItem,
                        OrderEntryDataHolder.this.stopLossSwitchItem);
                setVisible(kind == AttachedOrderKind.PROFIT_TAKER || kind == AttachedOrderKind.BRACKET);
            }

            @Override
            protected Object valueFrom(OrderRow row) {
                return row.profitTakerTif();
            }

            @Override
            public boolean isOutsideRthAllowed() {
                return OrderEntryDataHolder.this.isProfitTakerOutsideRthAllowed(
                        OrderEntryDataHolder.this.findOrderTypeItem(OrderEntryDataHolder.defaultOrderType),
                        (TifValue) OrderEntryDataHolder.this.profitTakerTifItem.getValue());
            }

            @Override
            protected Object outsideRthFrom(OrderRow row) {
                return row.profitTakerOutsideRth();
            }
        };
        profitTakerTifItem.setFilter(tifFilter);
        // The stop loss TIF never reports itself touched. So it never counts in hasTouchedItems,
        // and updateItems skips it only while it is locked.
        stopLossTifItem = new TifSpinnerController(host, new ArrayList<TifValue>(),
                host.findViewById(IdRes.order_entry_tif_stop_loss_holder), itemValueCallback, "OE Stop Loss") {
            @Override
            public OrderParamKey paramKey() {
                return OrderEntryDataHolder.tifStopLossKey;
            }

            @Override
            public boolean isTouched() {
                return false;
            }

            @Override
            public boolean isActive() {
                return OrderEntryDataHolder.this.isOrderActive();
            }

            @Override
            public void updateVisibility() {
                super.updateVisibility();
                AttachedOrderKind kind = OrderEntryDataHolder.attachedOrderKind(OrderEntryDataHolder.this.profitTakerSwitchItem,
                        OrderEntryDataHolder.this.stopLossSwitchItem);
                setVisible(kind == AttachedOrderKind.STOP_LOSS || kind == AttachedOrderKind.BRACKET);
            }

            @Override
            protected Object valueFrom(OrderRow row) {
                return row.stopLossTif();
            }

            @Override
            public boolean isOutsideRthAllowed() {
                // Outside-RTH for the stop loss uses the order type behind the chosen stop type,
                // not the main order's type.
                return OrderEntryDataHolder.this.isStopLossOutsideRthAllowed(OrderEntryDataHolder.this.stopTypeItem.getValue(),
                        (TifValue) OrderEntryDataHolder.this.stopLossTifItem.getValue());
            }

            @Override
            protected Object outsideRthFrom(OrderRow row) {
                return row.stopLossOutsideRth();
            }
        };
        stopLossTifItem.setFilter(tifFilter);
        // Order type spinner. Its help button opens help with the form's current data; if that
        // data cannot be built, the exception's message is shown as a toast instead.
        orderTypeItem = new OrderTypeSpinner(host, new ArrayList<OrderTypeItem>(),
                host.findViewById(IdRes.LinearLayoutOTypeHolder), itemChangeCallback) {
            @Override
            public OrderParamKey paramKey() {
                return OrderEntryDataHolder.orderTypeKey;
            }

            @Override
            protected Object valueFrom(OrderRow row) {
                return row.orderType();
            }

            @Override
            public void updateVisibility() {
                setVisible(OrderEntryDataHolder.this.side != 'E');
            }

            @Override
            protected void onHelpClicked() {
                try {
                    HelpDialogs.showHelp(OrderEntryDataHolder.this.host().getActivity(), "OrderType",
                            OrderEntryDataHolder.this.host().orderContext(), OrderEntryDataHolder.this.orderDataForHelp());
                } catch (InvalidDataException e) {
                    Toast.makeText(OrderEntryDataHolder.this.host().getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        };
        // The sub-type row shows only while its text is non-empty, so it depends on updateFromData
        // having run before the visibility pass.
        orderSubTypeItem = new TextOrderItem(host.getActivity(), host.findViewById(IdRes.order_subtype_holder),
                IdRes.order_subtype_row_value) {
            @Override
            public void updateFromData(Object data) {
                Object subType = ((OrderRow) data).orderSubType();
                valueView().setText(subType == null ? "" : subType.toString());
            }

            @Override
            public void updateVisibility() {
                setVisible(Logger.isNotEmpty(valueView().getText()));
            }
        };
        limitPriceItem = new LimitPriceItem(host, itemChangeCallback, this);
        // Amount and unit validity are coupled. Each row is valid only when both the trailing
        // amount and the unit are valid, so an error in either one marks both rows.
        trailingItem = new OrderParamItemTrailingAmount(host, itemValueCallback, this) {
            @Override
            protected void updateValidity() {
                setValidState(isValidAmount(numericValue())
                        && OrderEntryDataHolder.this.trailingUnitItem.isValidValue(OrderEntryDataHolder.this.trailingUnitItem.getValue()));
            }
        };
        trailingUnitItem = new OrderParamItemTrailingAmountUnit(host, itemValueCallback, this) {
            @Override
            public OrderParamKey paramKey() {
                return OrderEntryDataHolder.trailingUnitKey;
            }

            @Override
            protected void updateValidity() {
                setValidState(isValidValue(getValue())
                        && OrderEntryDataHolder.this.trailingItem.isValidAmount(OrderEntryDataHolder.this.trailingItem.numericValue()));
            }
        };
        stopPriceItem = new StopPriceItem(host, itemChangeCallback, this);
        triggerPriceItem = new TriggerPriceItem(host, itemChangeCallback, this) {
            @Override
            public boolean isActive() {
                return OrderEntryDataHolder.this.isOrderActive();
            }
        };
        offsetItem = new OrderParamItemRelOffset(host, itemChangeCallback, this);
        percentItem = new OrderParamItemPercent(host, itemChangeCallback, this);
        displaySizeItem = new DisplaySizeItem(this, host.getActivity(), null, host.findViewById(IdRes.LinearLayoutDSizeHolder),
                IdRes.TextViewDSizeValue, itemChangeCallback);
        // Option account spinner over Character codes. Values map to and from OptionAccount
        // display names, unknown text falls back to '?', and every code counts as valid.
        optAccItem = new AbstractSpinnerEditor(host, new ArrayList<>(), host.findViewById(IdRes.LinearLayoutOptAccHolder),
                IdRes.SpinnerOptAcc, IdRes.TextViewOptAccValue,
                IdRes.SpinnerOptAccLabel, itemChangeCallback) {
            @Override
            protected Object valueOf(String text) {
                return findCode(text);
            }

            @Override
            protected String textOf(Object value) {
                return codeText((Character) value);
            }

            @Override
            public boolean isValidValue(Object value) {
                return isValidCode((Character) value);
            }

            @Override
            protected Object fallbackValue(String text) {
                return invalidCode(text);
            }

            // Linear search over OptionAccount.CODES by display name; null when no name matches
            // the text.
            protected Character findCode(String text) {
                for (char code : OptionAccount.CODES) {
                    Character character = code;
                    if (OptionAccount.displayName(character).equals(text)) {
                        return character;
                    }
                }
                return null;
            }

            protected String codeText(Character code) {
                return OptionAccount.displayName(code);
            }

            // A Character in the row is used as it is, other values are mapped back from their
            // text, and null clears the selection.
            @Override
            public void updateFromData(Object data) {
                Object optAccount = ((OrderRow) data).optAccount();
                if (optAccount instanceof Character) {
                    setValue((Character) optAccount);
                } else {
                    setValue(optAccount != null ? findCode(optAccount.toString()) : null);
                }
            }

            // Shown when the rules offer any option accounts, or when the field is read-only and
            // still holds a value to display.
            @Override
            public void updateVisibility() {
                ObjectList optAccounts;
                if (rules() != null) {
                    optAccounts = rules().optAccounts();
                } else {
                    optAccounts = null;
                }
                setVisible(optAccounts != null && optAccounts.size() > 0 || isReadOnly() && getValue() != null);
            }

            // Read-only changes also recheck visibility, since the rule above depends on
            // isReadOnly().
            @Override
            public void setReadOnly(boolean readOnly) {
                super.setReadOnly(readOnly);
                updateVisibility();
            }

            @Override
            protected int focusRequesterId() {
                return IdRes.hidden_focus_requester_opt_acc;
            }

            protected Character invalidCode(String text) {
                return '?';
            }

            public boolean isValidCode(Character code) {
                return true;
            }
        };
        attachedOrdersContainer = host.findViewById(IdRes.attached_orders_container);
        View attachButton = host.findViewById(IdRes.attachOrdersButton);
        // The attach button is shown only while it is not active and the order type is valid. Once
        // pressed it stays hidden until something sets it inactive again.
        attachButtonItem = new AttachButtonItem(attachButton, host.getActivity(), itemChangeCallback, orderTypeItem) {
            @Override
            public void updateVisibility() {
                if (!isActive() && OrderEntryDataHolder.this.orderTypeItem.isValid()) {
                    super.updateVisibility();
                } else {
                    setVisible(false);
                }
            }
        };
        View askIBotButton = host.findViewById(IdRes.askIBotButton);
        // With the feature off the ask button view is gone from the start. isIBotAvailable checks
        // the same flag, so updateIBotVisibility never shows it again.
        if (!Control.instance().features().iBotEnabled()) {
            askIBotButton.setVisibility(View.GONE);
        }
        askIBotButtonItem = new AttachButtonItem(askIBotButton, host.getActivity(), itemChangeCallback, orderTypeItem) {
            @Override
            public void updateVisibility() {
                if (!isActive() && OrderEntryDataHolder.this.orderTypeItem.isValid()) {
                    super.updateVisibility();
                } else {
                    setVisible(false);
                }
            }
        };
        View iBotRow = host.findViewById(IdRes.iBotRow);
        View iBotSeparator = host.findViewById(IdRes.iBotSeparator);
        // The row starts hidden; updateIBotVisibility then decides whether the ask button shows.
        iBotRowItem = new IBotRowItem(iBotRow, iBotSeparator, host.getActivity(), itemChangeCallback);
        iBotRowItem.setVisible(false);
        updateIBotVisibility();
        ((TextView) iBotRow.findViewById(IdRes.iBotRowLabel)).setText(StringRes.ACCESS_IBOT_OPTIONS);
        TextView advancedOptionsView = (TextView) iBotRow.findViewById(IdRes.iBotAdvOptions);
        advancedOptionsView.setText(StringRes.MORE_ORDER_TYPES_ON_IBOT);
        advancedOptionsView.setLines(4);
        ((Button) iBotRow.findViewById(IdRes.askIBotLink)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    HelpDialogs.showHelp(OrderEntryDataHolder.this.host().getActivity(), "OrderParams",
                            OrderEntryDataHolder.this.host().orderContext(), OrderEntryDataHolder.this.orderDataForHelp());
                } catch (InvalidDataException e) {
                    Toast.makeText(OrderEntryDataHolder.this.host().getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
        View profitTakerRow = host.findViewById(IdRes.attachProfitTakerRow);
        View profitTakerSeparator = host.findViewById(IdRes.attachProfitTakerSeparator);
        // Each switch reads its attached state from the row, and isFlagSet picks out its own bit
        // of an attached-order mask.
        profitTakerSwitchItem = new AttachSwitchItem(profitTakerRow, IdRes.attachProfitTakerSwitch, profitTakerSeparator,
                attachButtonItem, host.getActivity(), itemChangeCallback, orderTypeItem) {
            @Override
            protected Object valueFrom(OrderRow row) {
                return row.profitTakerAttached();
            }

            @Override
            protected boolean isFlagSet(int flags) {
                return AttachedOrderMask.Type.PROFIT_TAKER.isSetIn(flags);
            }
        };
        View stopLossRow = host.findViewById(IdRes.attachStopLossRow);
        View stopLossSeparator = host.findViewById(IdRes.attachStopLossSeparator);
        stopLossSwitchItem = new AttachSwitchItem(stopLossRow, IdRes.attachStopLossSwitch, stopLossSeparator,
                attachButtonItem, host.getActivity(), itemChangeCallback, orderTypeItem) {
            @Override
            protected Object valueFrom(OrderRow row) {
                return row.stopLossAttached();
            }

            @Override
            protected boolean isFlagSet(int flags) {
                return AttachedOrderMask.Type.STOP_LOSS.isSetIn(flags);
            }
        };
        View descriptionView = host.findViewById(IdRes.attachOrderDescription);
        // The description item gets the order type, the attach and askIBot items and both
        // switches; each is created above before this line.
        attachDescriptionItem = new AttachDescriptionItem<>(descriptionView, host.getActivity(), orderTypeItem,
                attachButtonItem, iBotRowItem, profitTakerSwitchItem, stopLossSwitchItem);
        // Profit taker limit price, marked as an attached-order price. It fills from the row's
        // profitTakerPrice and shows only for a profit taker or a bracket.
        profitTakerLimitPriceItem = new PriceEditorItem(this, host, null, host.findViewById(IdRes.TargetPriceHolder),
                IdRes.EditTargetPrice, IdRes.TextViewTargetPriceValue, itemChangeCallback,
                IdRes.TargetPriceDropDown, IdRes.TargetPriceEditor,
                IdRes.TargetPriceMinus, IdRes.TargetPricePlus, IdRes.RowLabel,
                StringRes.PROFIT_TAKER_LIMIT_PRICE) {
            @Override
            public OrderParamKey paramKey() {
                return OrderEntryDataHolder.profitTakerLimitPriceKey;
            }

            @Override
            protected boolean isAttachedOrderPrice() {
                return true;
            }

            @Override
            public void updateFromData(Object data) {
                applyPrice(((OrderRow) data).profitTakerPrice());
            }

            @Override
            public void updateVisibility() {
                AttachedOrderKind kind = OrderEntryDataHolder.attachedOrderKind(OrderEntryDataHolder.this.profitTakerSwitchItem,
                        OrderEntryDataHolder.this.stopLossSwitchItem);
                setVisible(kind == AttachedOrderKind.PROFIT_TAKER || kind == AttachedOrderKind.BRACKET);
            }

            @Override
            public String toString() {
                return "TargetPrice[OrderParamItemPrice]";
            }

            @Override
            protected int focusRequesterId() {
                return IdRes.hidden_focus_requester_target_price;
            }
        };
        // Stop loss stop price. It fills from the row's stopLossStopPrice and shows only for a
        // stop loss or a bracket.
        stopLossStopPriceItem = new PriceEditorItem(this, host, null, host.findViewById(IdRes.StopPriceHolder),
                IdRes.EditStopPrice, IdRes.TextViewStopPriceValue, itemChangeCallback,
                IdRes.StopLossDropDown, IdRes.StopLossEditor,
                IdRes.StopLossMinus, IdRes.StopLossPlus, IdRes.RowLabel,
                StringRes.STOP_LOSS_STOP_PRICE) {
            @Override
            public OrderParamKey paramKey() {
                return OrderEntryDataHolder.stopLossStopPriceKey;
            }

            @Override
            protected boolean isAttachedOrderPrice() {
                return true;
            }

            @Override
            public void updateFromData(Object data) {
                applyPrice(((OrderRow) data).stopLossStopPrice());
            }

            @Override
            public void updateVisibility() {
                AttachedOrderKind kind = OrderEntryDataHolder.attachedOrderKind(OrderEntryDataHolder.this.profitTakerSwitchItem,
                        OrderEntryDataHolder.this.stopLossSwitchItem);
                setVisible(kind == AttachedOrderKind.STOP_LOSS || kind == AttachedOrderKind.BRACKET);
            }

            @Override
            public String toString() {
                return "StopPrice[OrderParamItemPrice]";
            }

            @Override
            protected int focusRequesterId() {
                return IdRes.hidden_focus_requester_loss_stop_price;
            }
        };
        // Stop type spinner over StopType.all(). Its text maps back through StopType.fromCode, and
        // unknown text falls back to StopType.INVALID. It is optional, and shown only for a stop
        // loss or a bracket.
        stopTypeItem = new AbstractSpinnerEditor(host, StopType.all(), host.findViewById(IdRes.StopTypeHolder),
                IdRes.SpinnerStopType, IdRes.TextViewStopTypeValue,
                IdRes.SpinnerStopTypeLabel, itemChangeCallback) {
            @Override
            protected Object valueOf(String text) {
                return findStopType(text);
            }

            @Override
            protected String textOf(Object value) {
                return stopTypeText((StopType) value);
            }

            @Override
            protected Object fallbackValue(String text) {
                return invalidStopType(text);
            }

            @Override
            public OrderParamKey paramKey() {
                return OrderEntryDataHolder.stopLossTypeKey;
            }

            @Override
            public boolean isMandatory() {
                return false;
            }

            protected String stopTypeText(StopType stopType) {
                return stopType != null ? stopType.displayName() : "";
            }

            protected StopType findStopType(String text) {
                return StopType.fromCode(text);
            }

            // A null stop type in the row clears the selection rather than keeping the old value.
            @Override
            public void updateFromData(Object data) {
                Object stopType = ((OrderRow) data).stopLossType();
                if (stopType != null) {
                    setValue(findStopType(stopType.toString()));
                } else {
                    setValue((StopType) null);
                }
            }

            protected StopType invalidStopType(String text) {
                return StopType.INVALID;
            }

            @Override
            public void updateVisibility() {
                AttachedOrderKind kind = OrderEntryDataHolder.attachedOrderKind(OrderEntryDataHolder.this.profitTakerSwitchItem,
                        OrderEntryDataHolder.this.stopLossSwitchItem);
                setVisible(kind == AttachedOrderKind.STOP_LOSS || kind == AttachedOrderKind.BRACKET);
            }

            @Override
            public String toString() {
                return "StopType[OrderParamItemDropDown]";
            }

            @Override
            protected int focusRequesterId() {
                return IdRes.hidden_focus_requester_stop_type;
            }
        };
        // Shown only while the stop type row is visible and set to STOP_LIMIT. It relies on
        // stopTypeItem coming earlier in the editor list, so a single visibility pass has already
        // updated that row before reading it.
        stopLossLimitPriceItem = new PriceEditorItem(this, host, null, host.findViewById(IdRes.StopLimitPriceHolder),
                IdRes.EditStopLimitPrice, IdRes.TextViewStopLimitPriceValue, itemChangeCallback,
                IdRes.StopLossLimitDropDown, IdRes.StopLossLimitEditor,
                IdRes.StopLossLimitMinus, IdRes.StopLossLimitPlus,
                IdRes.RowLabel, StringRes.STOP_LOSS_LIMIT_PRICE) {
            @Override
            public OrderParamKey paramKey() {
                return OrderEntryDataHolder.stopLossLimitPriceKey;
            }

            @Override
            protected boolean isAttachedOrderPrice() {
                return true;
            }

            @Override
            public void updateFromData(Object data) {
                applyPrice(((OrderRow) data).stopLossLimitPrice());
            }

            @Override
            public void updateVisibility() {
                setVisible(OrderEntryDataHolder.this.stopTypeItem.isVisible()
                        && OrderEntryDataHolder.this.stopTypeItem.getValue() == StopType.STOP_LIMIT);
            }

            @Override
            public String toString() {
                return "stopLimitPrice[OrderParamItemPrice]";
            }

            @Override
            protected int focusRequesterId() {
                return IdRes.hidden_focus_requester_stp_lmt_price;
            }
        };
        lmtOffsetItem = new LimitOffsetItem(this.host, itemChangeCallback, this);
        // Without the preview feature the panel is never built and its container is hidden, so
        // previewPanel stays null for the holder's lifetime.
        if (Control.instance().features().previewEnabled()) {
            previewPanel = new PreviewPanel(this.host);
        } else {
            previewPanel = null;
            this.host.findViewById(IdRes.preview_panel_container).setVisibility(View.GONE);
        }
        // The allocation method choices come from ConversionMode.choices(). allocationMethod()
        // reads them only for group accounts.
        allocationItem = new AllocationMethodSpinner(this, ConversionMode.choices(),
                host.findViewById(IdRes.order_entry_allocation_method_holder), itemChangeCallback);
        allocationPercentItem = new AllocationPercentItem(host, itemChangeCallback, this);
        presetHolder = new PresetHolder(host);
        algoParamsView = new LabelRowsController(host.getActivity(), (ViewGroup) host.findViewById(IdRes.algo_params));
        // On each watcher update a runnable is posted to the decor view. It takes the selected
        // account, or the current account when none is selected, refreshes the host, and turns
        // trading off for a view-only account. A null account leaves trading on.
        final View decorView = this.host.getActivity().getWindow().getDecorView();
        viewWatcher = new ViewWatcher(decorView, null) {
            @Override
            protected void onUpdate() {
                super.onUpdate();
                decorView.post(new Runnable() {
                    @Override
                    public void run() {
                        Control control = Control.instance();
                        Account account;
                        if (OrderEntryDataHolder.this.accountItem != null
                                && OrderEntryDataHolder.this.accountItem.selectedAccount() != null) {
                            account = OrderEntryDataHolder.this.accountItem.selectedAccount();
                        } else {
                            account = control.currentAccount();
                        }
                        boolean viewOnly = account != null && account.isViewOnly();
                        OrderEntryDataHolder.this.host.refreshState();
                        OrderEntryDataHolder.this.host.setTradingEnabled(!viewOnly);
                    }
                });
            }
        };
        chevronDrawable = new ChevronDrawable2();
        // Runs last, after every editor exists, because it fills both lists from the fields.
        setupItems();
    }

    /**
     * These order queries all answer false while no row has been loaded.
     */
    public boolean isOrderLoaded() {
        return currentOrder != null && currentOrder.isLoaded();
    }

    public boolean isNewOrder() {
        return currentOrder != null && !currentOrder.isExistingOrder();
    }

    public boolean isOrderModifiable() {
        return currentOrder != null && currentOrder.isModifiable();
    }

    public boolean isOrderTransmitted() {
        return currentOrder != null && currentOrder.isTransmitted();
    }

    /**
     * True only when the row carries order data and lists at least one editable field.
     */
    public boolean hasEditableFields() {
        if (currentOrder != null && currentOrder.hasOrderData()) {
            List editableFields = (List) currentOrder.editableFields();
            if (editableFields != null && !editableFields.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    public Account selectedAccount() {
        return accountItem != null ? accountItem.selectedAccount() : null;
    }

    public char side() {
        return side;
    }

    /**
     * The limit price only while its editor is valid; otherwise null.
     */
    public Object limitPrice() {
        return valueIfValid(limitPriceItem);
    }

    public boolean isAttachSelected() {
        return attachButtonItem.isActive();
    }

    public boolean isAskIBotSelected() {
        return askIBotButtonItem.isActive();
    }

    public boolean isPreviewExpanded() {
        return previewPanel != null ? previewPanel.isExpanded() : false;
    }

    public boolean isServerCalculatedRules() {
        OrderRules rules = host.orderRules();
        return rules != null && rules.isServerCalculated();
    }

    public void setAttachSelected(boolean selected) {
        attachButtonItem.setSelected(selected);
    }

    public void setAskIBotSelected(boolean selected) {
        // Ignored while the askIBot panel is unavailable, so the button and the row stay as they
        // are.
        if (isIBotAvailable()) {
            askIBotButtonItem.setSelected(selected);
            iBotRowItem.setVisible(selected);
        }
    }

    /**
     * Available only with the feature flag on, state still 1 and the persistent setting allowing
     * it.
     */
    private boolean isIBotAvailable() {
        return Control.instance().features().iBotEnabled() && state == 1 && AppPersistentSettings.instance.iBotAllowed();
    }

    public PresetHolder presetHolder() {
        return presetHolder;
    }

    private String presetApplied() {
        return presetHolder.presetApplied();
    }

    public void setSide(char side) {
        this.side = side;
    }

    /**
     * A switch counts only while it is both visible and active, so a hidden switch that still
     * holds an active value adds nothing. Both counting gives BRACKET, one gives its own kind,
     * none gives NONE.
     */
    private static AttachedOrderKind attachedOrderKind(AttachSwitchItem profitTakerSwitch, AttachSwitchItem stopLossSwitch) {
        boolean profitTakerOn = profitTakerSwitch.isVisible() && profitTakerSwitch.isActive();
        boolean stopLossOn = stopLossSwitch.isVisible() && stopLossSwitch.isActive();
        return profitTakerOn && stopLossOn ? AttachedOrderKind.BRACKET
                : profitTakerOn ? AttachedOrderKind.PROFIT_TAKER : stopLossOn ? AttachedOrderKind.STOP_LOSS : AttachedOrderKind.NONE;
    }

    /**
     * Second step for itemValueCallback. The main TIF runs the order type filter logic, the
     * trailing amount and unit recompute the stop price, and the attached TIFs only rerun
     * visibility. Any other item is logged as unexpected.
     */
    private void onItemValueChanged(Object item, Object value, Object previous) {
        if (item == tifItem) {
            onTifChanged((TifValue) value, (TifValue) previous);
        } else if (item != profitTakerTifItem && item != stopLossTifItem) {
            if (item == trailingItem) {
                onTrailingAmountChanged((Double) value, (Double) previous);
            } else if (item == trailingUnitItem) {
                onTrailingUnitChanged((String) value, (String) previous);
            } else {
                Logger.error("Unexpected callback from:" + item);
            }
        } else {
            checkVisibility();
        }
    }

    public boolean isDataLoaded() {
        return dataLoaded;
    }

    protected OrderHost host() {
        return host;
    }

    // the names the field editors call

    public OrderRow getOrderRow() {
        return currentOrder;
    }

    /**
     * The tag of the fragment a wheel editor hands its value back to; the form is its activity's
     * own, so none: the value comes back to the activity.
     */
    public String getFragmentTag() {
        return null;
    }

    /**
     * Returns the same tag as getFragmentTag, which is always null.
     */
    public String getStepValue() {
        return getFragmentTag();
    }

    /**
     * Cast to Integer; the display size editor is expected to hold Integer values.
     */
    public Integer getDisplaySize() {
        return (Integer) displaySizeItem.getValue();
    }

    /**
     * A relative order while previews are off: its prices are not edited.
     */
    public boolean isRelativeNoPreview() {
        return isRelative() && previewPanel == null;
    }

    /**
     * The order type takes a limit or stop price.
     */
    public boolean isOrderTypeWithPrice() {
        return hasLimitPrice() || hasStopPrice();
    }

    /**
     * Locked when any of these holds: the selected order type is not editable, the order was
     * submitted, no rules have been applied, or no loaded row is present.
     */
    public boolean isEditingLocked() {
        return !isOrderTypeEditable() || submitted || !dataLoaded || currentOrder == null || !currentOrder.isLoaded();
    }

    /**
     * A group account is one whose kind is AccountType.GROUP. Without an account selector there is
     * never a group account.
     */
    boolean isGroupAccount() {
        Account account;
        if (accountItem != null) {
            account = accountItem.selectedAccount();
        } else {
            account = null;
        }
        return account != null && account.kind() == AccountType.GROUP;
    }

    /**
     * Null for any account that is not a group, so createOrderRequest then sends no allocation
     * method.
     */
    ConversionMode allocationMethod() {
        return isGroupAccount() ? (ConversionMode) allocationItem.getValue() : null;
    }

    /**
     * Points the stub at the given layout and inflates it; the stub is replaced in the hierarchy
     * by the new view.
     */
    private View inflateStub(int stubId, int layoutId) {
        ViewStub stub = (ViewStub) host.findViewById(stubId);
        stub.setLayoutResource(layoutId);
        return stub.inflate();
    }

    /**
     * Freezes every editor in the outer list and makes the account, allocation and option account
     * selectors read-only. It shows the status and action rows and clears the three attached-order
     * prices. Then it hides the askIBot row, clears the order type's state and moves state to 2.
     */
    public void lockForSubmit() {
        for (OrderFieldEditor<?> item : this) {
            item.setFrozen(true);
        }
        if (accountItem != null) {
            accountItem.setReadOnly(true);
        }
        allocationItem.setReadOnly(true);
        allocationPercentItem.setReadOnly(true);
        optAccItem.setReadOnly(true);
        statusItem.setVisible(true);
        actionItem.setVisible(true);
        stopLossLimitPriceItem.setValue(null);
        stopLossStopPriceItem.setValue(null);
        profitTakerLimitPriceItem.setValue(null);
        iBotRowItem.setVisible(false);
        orderTypeItem.clearState();
        state = 2;
        // With state now 2, isIBotAvailable is false, so this hides the ask button as well.
        updateIBotVisibility();
    }

    /**
     * Works only while the order type is read-only by rules and no filter is set yet. The filter
     * keeps the selected type plus one fallback: LIMIT or STOP may also show MARKET, and
     * STOP_LIMIT may show LIMIT. For example, a selected STOP_LIMIT leaves exactly STOP_LIMIT and
     * LIMIT in the list.
     */
    public void restrictOrderTypes(Object selected, boolean refresh) {
        if (selected instanceof OrderTypeItem && orderTypeItem.isReadOnlyByRules() && orderTypeItem.getFilter() == null) {
            final OrderType selectedType = ((OrderTypeItem) selected).type();
            orderTypeItem.setFilter(new Predicate() {
                @Override
                public boolean accept(Object item) {
                    OrderType type = ((OrderTypeItem) item).type();
                    return selectedType == type || selectedType == OrderType.LIMIT && type == OrderType.MARKET
                            || selectedType == OrderType.STOP && type == OrderType.MARKET
                            || selectedType == OrderType.STOP_LIMIT && type == OrderType.LIMIT;
                }
            });
            if (refresh) {
                orderTypeItem.updateItems(null);
            }
        }
    }

    /**
     * Counterpart of restrictOrderTypes. Under the same read-only-by-rules condition it removes
     * whatever filter is set, a TIF filter included.
     */
    public void clearOrderTypeFilter(boolean refresh) {
        if (orderTypeItem.isReadOnlyByRules() && orderTypeItem.getFilter() != null) {
            orderTypeItem.setFilter(null);
            if (refresh) {
                orderTypeItem.updateItems(null);
            }
        }
    }

    protected boolean isNewLoadedOrder() {
        return isOrderLoaded() && isNewOrder();
    }

    /**
     * Shows or hides the whole scroll view, and records the state that toParcelable checks.
     */
    public void setShown(boolean shown) {
        visible = shown;
        scrollView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets only the first editor whose key id matches, marks it modified and notifies its callback
     * as if the user had edited it. An extended callback also gets the previous value. With no
     * match nothing happens.
     */
    public void setValueByKey(int keyId, Object value) {
        for (OrderFieldEditor<?> item : this) {
            if (item.paramKey().id() != keyId) {
                continue;
            }
            Object previous = item.getValue();
            ((OrderFieldEditor) item).setValue(value);
            item.setModified(true);
            OrderFieldEditor.ValueCallback callback = item.callback();
            if (callback instanceof OrderFieldEditor.ExtendedCallback) {
                ((OrderFieldEditor.ExtendedCallback) callback).onValueChanged(item, value, previous);
            } else {
                callback.onValueChanged(item, value);
            }
            break;
        }
    }

    /**
     * Hands the rules to every editor that takes them. dataLoaded is set after the spinners have
     * their rules and before the remaining editors.
     */
    public void applyRules(OrderRules rules, char side) {
        if (accountItem != null) {
            accountItem.applyRules(rules);
        }
        for (OrderFieldEditor<?> item : this) {
            if (item instanceof AbstractSpinnerEditor) {
                ((AbstractSpinnerEditor) item).applyRules(rules);
            }
        }
        dataLoaded = true;
        quantityItem.applyRules(rules);
        displaySizeItem.applyRules(rules);
        // One list object is handed to all three TIF spinners, and an empty rules list is replaced
        // by the standard TIFs in toTifList.
        ArrayList<TifValue> tifs = toTifList(rules.tifs());
        tifItem.updateItems(tifs);
        profitTakerTifItem.updateItems(tifs);
        stopLossTifItem.updateItems(tifs);
        orderTypeItem.updateItems(toOrderTypeList(rules.orderTypes(true)));
        // Only a form still in state 1 gets the default type for a new order.
        if (state == 1) {
            orderTypeItem.setDefaultValue(new OrderTypeItem(OrderType.NEW_ORDER_DEFAULT.code()));
        }
        ObjectList optAccounts = rules.optAccounts();
        // With option accounts the row shows, and it becomes read-only when at most one code is
        // offered, since there is nothing to choose. Without them the row hides.
        if (optAccounts != null && !optAccounts.isEmpty()) {
            optAccItem.setVisible(true);
            ArrayList<Character> codes = new ArrayList<>();
            for (Character code : (Iterable<Character>) optAccounts) {
                codes.add(code);
            }
            optAccItem.updateItems(codes);
            optAccItem.setReadOnly(codes.size() <= 1);
        } else {
            optAccItem.setVisible(false);
        }
        limitPriceItem.applyRules(rules);
        trailingItem.applyRules(rules);
        stopPriceItem.applyRules(rules);
        triggerPriceItem.applyRules(rules);
        offsetItem.applyRules(rules);
        profitTakerLimitPriceItem.applyRules(rules);
        stopLossStopPriceItem.applyRules(rules);
        stopLossLimitPriceItem.applyRules(rules);
        lmtOffsetItem.applyRules(rules);
        presetHolder.updateFromOrderRules(rules);
        // The side is stored last, after every editor has its rules.
        this.side = side;
    }

    /**
     * Updates only the main editors; the attached-order editors keep their values.
     */
    public void updateMainItems(OrderRow row) {
        updateItems(row, items, false, null);
    }

    public void updateItems(OrderRow row) {
        updateItems(row, false, null);
    }

    public void updateItems(OrderRow row, boolean presetLoading, OrderChangeType changeType) {
        updateItems(row, this, presetLoading, changeType);
    }

    /**
     * Stores the row, fills the target editors from it, then updates the watcher's account, posts
     * a visibility pass and refreshes the preset badge and algo rows. A null row skips only the
     * editor fill.
     */
    private void updateItems(OrderRow row, List<OrderFieldEditor<?>> targets, boolean presetLoading, OrderChangeType changeType) {
        currentOrder = row;
        if (row != null) {
            for (OrderFieldEditor<?> item : targets) {
                // keeps values the user has entered unless the item accepts server updates
                if (!submitted && (item.isLocked() || (OrderChangeType.ORDER_TYPE_CHANGE != changeType || item != orderTypeItem) && item.isTouched())
                        && !item.acceptsServerUpdate() || !row.hasOrderData()) {
                    continue;
                }
                item.updateFromData(row);
            }
        }
        if (accountItem != null && accountItem.selectedAccount() != null) {
            viewWatcher.setAccount(accountItem.selectedAccount());
        }
        checkVisibility();
        // When a preset is loading, the attached-order update is posted after the visibility pass.
        // With checkDelayMs at 0 it runs after that pass, so attachedOrderKind sees the switches'
        // new visibility.
        if (presetLoading) {
            post(new Runnable() {
                @Override
                public void run() {
                    OrderEntryDataHolder.this.updateAttachedOrders(
                            OrderEntryDataHolder.attachedOrderKind(OrderEntryDataHolder.this.profitTakerSwitchItem,
                                    OrderEntryDataHolder.this.stopLossSwitchItem),
                            UpdateReason.ON_PRESET_LOADING);
                }
            });
        }
        presetHolder.updateFromAbstractData(row);
        algoParamsView.update(row);
    }

    /**
     * The change type comes from the rules passed in, but the suggested values come from the
     * host's current rules response. For a profit taker only the price is set. For a stop loss the
     * stop type comes from the suggested order type, and the limit and stop prices are set only
     * when present. Without a response nothing changes.
     */
    public void applyAttachedOrderDefaults(OrderRules rules) {
        OrderChangeType changeType = rules.changeType();
        OrderRules currentRules = host.orderRules();
        AttachedOrderParams params;
        if (currentRules != null && currentRules.response() != null) {
            params = currentRules.response().attachedParams();
        } else {
            params = null;
        }
        if (params != null) {
            if (OrderChangeType.ATTACH_PROFIT_TAKER == changeType) {
                AttachedOrderParams profitTaker = params.profitTaker();
                if (profitTaker != null) {
                    profitTakerLimitPriceItem.setValue(profitTaker.price());
                }
            } else if (OrderChangeType.ATTACH_STOP_LOSS == changeType) {
                AttachedOrderParams stopLoss = params.stopLoss();
                if (stopLoss != null) {
                    stopTypeItem.setValue(StopType.fromCode(stopLoss.orderType().code()));
                    Double limitPrice = stopLoss.price();
                    if (limitPrice != null) {
                        stopLossLimitPriceItem.setValue(limitPrice);
                    }
                    Double stopPrice = stopLoss.auxPrice();
                    if (stopPrice != null) {
                        stopLossStopPriceItem.setValue(stopPrice);
                    }
                }
            }
        }
    }

    /**
     * Clears the touched flag on every editor and redraws each one, so server rows may overwrite
     * them again.
     */
    public void resetTouched() {
        for (OrderFieldEditor<?> item : this) {
            item.setTouched(false);
            item.refreshState();
        }
    }

    /**
     * Applies the row, resets each spinner's selection, then replays onItemValueChanged with the
     * shown value and no previous value. That rebuilds the order type filter from the shown TIF.
     * The trailing handlers change nothing, since they need a previous amount and unit.
     */
    public void reload(OrderRow row) {
        updateItems(row);
        for (OrderFieldEditor<?> item : this) {
            if (item instanceof AbstractSpinnerEditor) {
                ((AbstractSpinnerEditor) item).resetSelection();
            }
            onItemValueChanged(item, item.displayedValue(), null);
        }
    }

    public void clearModified() {
        for (OrderFieldEditor<?> item : this) {
            item.setModified(false);
        }
    }

    public boolean hasTouchedItems() {
        return hasTouchedItems(false);
    }

    /**
     * True when any editor is touched. With excludeOrderType, the order type spinner alone does
     * not count, which onOrderTypeChanged uses to ask for rules only on an otherwise untouched
     * form.
     */
    public boolean hasTouchedItems(boolean excludeOrderType) {
        for (OrderFieldEditor<?> item : this) {
            if (item.isTouched() && (!excludeOrderType || item != orderTypeItem)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes every editor read-only and cleans it up, then reapplies the current row now that
     * submitted is true, so each editor shows the server's values. State moves to 3.
     */
    public void markSubmitted() {
        submitted = true;
        for (OrderFieldEditor<?> item : this) {
            item.setReadOnly(true);
            item.cleanup();
        }
        updateItems(currentOrder);
        state = 3;
    }

    public void updateEditability() {
        applyReadOnlyState();
        if (accountItem != null) {
            accountItem.refreshAccounts();
        }
    }

    /**
     * Locks every editor when editing is locked. Allocation and option account editors also stay
     * read-only when the rules say so. When locked, the fields the row lists as editable are
     * unlocked again afterwards.
     */
    public void applyReadOnlyState() {
        boolean readOnly = isEditingLocked();
        if (accountItem != null) {
            accountItem.setSelectionLocked(readOnly);
        }
        allocationItem.setReadOnly(readOnly || allocationItem.isReadOnlyByRules());
        allocationPercentItem.setReadOnly(readOnly || allocationPercentItem.isReadOnlyByRules());
        quantityItem.setReadOnly(readOnly);
        tifItem.setReadOnly(readOnly);
        profitTakerTifItem.setReadOnly(readOnly);
        stopLossTifItem.setReadOnly(readOnly);
        orderTypeItem.setReadOnly(readOnly);
        limitPriceItem.setReadOnly(readOnly);
        trailingItem.setReadOnly(readOnly);
        trailingUnitItem.setReadOnly(readOnly);
        stopPriceItem.setReadOnly(readOnly);
        triggerPriceItem.setReadOnly(readOnly);
        offsetItem.setReadOnly(readOnly);
        percentItem.setReadOnly(readOnly);
        displaySizeItem.setReadOnly(readOnly);
        optAccItem.setReadOnly(readOnly || optAccItem.isReadOnlyByRules());
        lmtOffsetItem.setReadOnly(readOnly);
        if (previewPanel != null) {
        }
        if (readOnly) {
            unlockEditableFields();
        }
    }

    /**
     * True only when the loaded row's non-empty editableFields list contains the limit price's
     * param name.
     */
    public boolean isLimitPriceEditable() {
        boolean editable;
        if (currentOrder != null && currentOrder.hasOrderData()) {
            List editableFields = (List) currentOrder.editableFields();
            editable = !Logger.isEmptyList(editableFields) && editableFields.contains(limitPriceItem.paramName());
        } else {
            editable = false;
        }
        return editable;
    }

    /**
     * Matches each editor's paramName against the row's editableFields and unlocks the matches,
     * attached-order editors included. Without a row with order data nothing is unlocked.
     */
    private void unlockEditableFields() {
        List editableFields;
        if (currentOrder != null && currentOrder.hasOrderData()) {
            editableFields = (List) currentOrder.editableFields();
        } else {
            editableFields = null;
        }
        if (editableFields != null) {
            for (OrderFieldEditor<?> item : this) {
                if (editableFields.contains(item.paramName())) {
                    item.setReadOnly(false);
                }
            }
        }
    }

    /**
     * One pass calls updateVisibility on every editor in list order. Rows whose visibility reads
     * another row's, like the stop loss limit price reading the stop type, depend on that order.
     */
    public void checkVisibility() {
        if (checkDelayMs != 0L) {
            Logger.debug("OrderEntryDataHolder.checkVisibility() is posted with " + checkDelayMs + "ms delay.");
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                for (OrderFieldEditor<?> item : OrderEntryDataHolder.this) {
                    item.updateVisibility();
                }
                OrderEntryDataHolder.this.scrollView.invalidate();
            }
        }, checkDelayMs);
    }

    private void post(Runnable runnable) {
        postDelayed(runnable, 0L);
    }

    // runs immediately when the scroll view is not attached to a window yet
    private void postDelayed(Runnable runnable, long delayMs) {
        // The delay applies only when a handler exists; without one the runnable runs right away,
        // with no delay.
        Handler handler = scrollView.getHandler();
        if (handler != null) {
            handler.postDelayed(runnable, delayMs);
        } else {
            runnable.run();
        }
    }

    /**
     * Caps a specified display size at the quantity. Quantity 100 with display size 300 becomes
     * 100, and display size 50 stays. The check is posted, or runs at once without a handler.
     */
    public void limitDisplaySize() {
        Handler handler = scrollView.getHandler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Integer displaySize = (Integer) OrderEntryDataHolder.this.displaySizeItem.getValue();
                Integer quantity = (Integer) OrderEntryDataHolder.this.quantityItem.getValue();
                if (displaySize != null && DisplaySizeItem.isSpecified(displaySize) && displaySize.intValue() > quantity.intValue()) {
                    OrderEntryDataHolder.this.displaySizeItem.setValue(quantity);
                }
            }
        };
        if (handler != null) {
            handler.post(runnable);
        } else {
            runnable.run();
        }
    }

    /**
     * Fills the main list, copies it into this list, then appends the attached-order editors,
     * which only the outer list holds. Visibility passes run in this order, so switches come
     * before the rows that depend on them. The askIBot button and row are kept out of both lists
     * and are managed by updateIBotVisibility.
     */
    private void setupItems() {
        if (accountItem != null) {
            accountItem.initialize();
        }
        // The percent offset gets the default price rule and a step of 0.01.
        percentItem.setPriceRule(PriceRule.defaultRule());
        percentItem.setIncrement(Double.valueOf(0.01));
        items.add(statusItem);
        if (accountItem != null) {
            items.add(accountItem);
        }
        items.add(actionItem);
        items.add(quantityItem);
        items.add(tifItem);
        items.add(orderTypeItem);
        items.add(orderSubTypeItem);
        items.add(limitPriceItem);
        items.add(trailingItem);
        items.add(trailingUnitItem);
        items.add(stopPriceItem);
        items.add(triggerPriceItem);
        items.add(offsetItem);
        items.add(percentItem);
        items.add(displaySizeItem);
        items.add(optAccItem);
        items.add(allocationItem);
        items.add(allocationPercentItem);
        items.add(attachButtonItem);
        items.add(profitTakerSwitchItem);
        items.add(stopLossSwitchItem);
        items.add(attachDescriptionItem);
        addAll(items);
        add(profitTakerTifItem);
        add(profitTakerLimitPriceItem);
        add(stopLossStopPriceItem);
        add(stopTypeItem);
        add(stopLossLimitPriceItem);
        add(stopLossTifItem);
        add(lmtOffsetItem);
        // These read-only rows start hidden; lockForSubmit shows status and action, and a
        // visibility pass shows the sub-type once it has text.
        statusItem.setVisible(false);
        actionItem.setVisible(false);
        orderSubTypeItem.setVisible(false);
    }

    /**
     * Copies the rules' order types into a new list in the order they iterate.
     */
    private static ArrayList<OrderTypeItem> toOrderTypeList(OrderTypeCollection orderTypes) {
        ArrayList<OrderTypeItem> list = new ArrayList<>();
        for (OrderTypeItem orderType : (Iterable<OrderTypeItem>) orderTypes) {
            list.add(orderType);
        }
        return list;
    }

    /**
     * Copies the rules' TIFs. When there are none, one TifValue is built per Tif.STANDARD code, so
     * the spinners always get some choices.
     */
    private static ArrayList<TifValue> toTifList(ObjectList tifs) {
        ArrayList<TifValue> list = new ArrayList<>();
        for (TifValue tif : (Iterable<TifValue>) tifs) {
            list.add(tif);
        }
        if (list.isEmpty()) {
            for (Tif tif : Tif.STANDARD) {
                list.add(new TifValue(tif.code()));
            }
        }
        return list;
    }

    boolean isOrderTypeEditable() {
        return orderType().isEditable();
    }

    /**
     * NONE stands for no selection, so callers always get an OrderType.
     */
    protected OrderType orderType() {
        OrderTypeItem item = orderTypeItem.getValue();
        return item != null ? item.type() : OrderType.NONE;
    }

    /**
     * The seven order types that take a limit price: limit, limit on close, stop limit, trailing
     * stop limit, relative, limit if touched and trailing limit if touched.
     */
    boolean hasLimitPrice() {
        OrderType type = orderType();
        return type == OrderType.LIMIT || type == OrderType.LIMIT_ON_CLOSE || type == OrderType.STOP_LIMIT
                || type == OrderType.TRAILING_STOP_LIMIT || type == OrderType.RELATIVE
                || type == OrderType.LIMIT_IF_TOUCHED || type == OrderType.TRAILING_LIMIT_IF_TOUCHED;
    }

    protected boolean hasDFlag() {
        OrderTypeItem item = orderTypeItem.getValue();
        return item != null && item.hasFlag("d");
    }

    /**
     * Types that take a stop price; trailing stop limit appears in both this list and
     * hasLimitPrice.
     */
    protected boolean hasStopPrice() {
        OrderType type = orderType();
        return type == OrderType.STOP || type == OrderType.STOP_LIMIT || type == OrderType.TRAILING_STOP
                || type == OrderType.TRAILING_STOP_LIMIT || type == OrderType.STOP_PROTECT;
    }

    private boolean isIfTouched() {
        OrderType type = orderType();
        return type == OrderType.LIMIT_IF_TOUCHED || type == OrderType.MARKET_IF_TOUCHED
                || type == OrderType.TRAILING_LIMIT_IF_TOUCHED || type == OrderType.TRAILING_MARKET_IF_TOUCHED;
    }

    boolean isTrailing() {
        OrderType type = orderType();
        return type == OrderType.TRAILING_STOP || type == OrderType.TRAILING_STOP_LIMIT
                || type == OrderType.TRAILING_LIMIT_IF_TOUCHED || type == OrderType.TRAILING_MARKET_IF_TOUCHED;
    }

    /**
     * Only the two non-trailing if-touched types use the trigger price. The trailing if-touched
     * types are left out, so auxPrice takes their value from the stop price editor.
     */
    protected boolean usesTriggerPrice() {
        OrderType type = orderType();
        return type == OrderType.MARKET_IF_TOUCHED || type == OrderType.LIMIT_IF_TOUCHED;
    }

    protected boolean isRelative() {
        return orderType() == OrderType.RELATIVE;
    }

    boolean isTrailingStopLimit() {
        return orderType() == OrderType.TRAILING_STOP_LIMIT;
    }

    /**
     * True for a trailing stop limit that belongs to an existing, modifiable order.
     */
    boolean isModifiableTrailingStopLimit() {
        return isTrailingStopLimit() && !isNewOrder() && isOrderModifiable();
    }

    /**
     * The profit taker may offer outside-RTH only while it is attached on its own or in a bracket,
     * and the shared check passes.
     */
    private boolean isProfitTakerOutsideRthAllowed(OrderTypeItem orderType, TifValue tif) {
        AttachedOrderKind kind = attachedOrderKind(profitTakerSwitchItem, stopLossSwitchItem);
        return (kind == AttachedOrderKind.PROFIT_TAKER || kind == AttachedOrderKind.BRACKET) && isOutsideRthAllowed(orderType, tif);
    }

    /**
     * Needs a chosen stop type. The shared check uses the order type item behind that stop type,
     * and a type the spinner does not offer gives null, which fails.
     */
    private boolean isStopLossOutsideRthAllowed(StopType stopType, TifValue tif) {
        AttachedOrderKind kind = attachedOrderKind(profitTakerSwitchItem, stopLossSwitchItem);
        return stopType != null && (kind == AttachedOrderKind.STOP_LOSS || kind == AttachedOrderKind.BRACKET)
                && isOutsideRthAllowed(findOrderTypeItem(stopType.orderType()), tif);
    }

    /**
     * Both conditions are required: the order type item carries the "o" flag and the TIF allows
     * outside-RTH. A null for either gives false.
     */
    private boolean isOutsideRthAllowed(OrderTypeItem orderType, TifValue tif) {
        return orderType != null && orderType.hasFlag("o") && tif != null && tif.allowsOutsideRth();
    }

    /**
     * Searches the order type spinner's current items, after any filter, for the first item of the
     * given type. Null when the type is null or not offered.
     */
    private OrderTypeItem findOrderTypeItem(OrderType type) {
        if (type != null) {
            for (OrderTypeItem item : orderTypeItem.items()) {
                if (type.equals(item.type())) {
                    return item;
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Builds a request with no contract and no attached orders, and without requiring an account.
     * An aggregate account is dropped from the result.
     */
    OrderDataParcelable orderDataForHelp() throws InvalidDataException {
        OrderDataParcelable parcelable = OrderDataParcelable.fromOrderRequest(createOrderRequest(null, null, null, null, false, null, false));
        Object account = parcelable.getAccount();
        return account != null && Logger.sameText(account.toString(), Account.AGGREGATE.id()) ? parcelable.setAccount(null) : parcelable;
    }

    /**
     * The public overload always requires an account.
     */
    public OrderRequest createOrderRequest(String contractSpec, Long conid, String orderRef, Boolean whatIf,
                                           boolean withAttachedOrders, String accountOverride) throws InvalidDataException {
        return createOrderRequest(contractSpec, conid, orderRef, whatIf, withAttachedOrders, accountOverride, true);
    }

    /**
     * Validates order type and TIF first, then resolves the account and builds the request from
     * the visible editors only. It adds the allocation and, when asked, the attached orders. Each
     * failure throws InvalidDataException with a text for the user.
     */
    public OrderRequest createOrderRequest(String contractSpec, Long conid, String orderRef, Boolean whatIf,
                                           boolean withAttachedOrders, String accountOverride, boolean requireAccount)
            throws InvalidDataException {
        OrderTypeItem orderType = orderTypeItem.getValue();
        validateOrderTypeAndTif(orderType, (TifValue) tifItem.getValue());
        String accountId;
        // The override account wins. Otherwise the selected account is used, or the control's
        // current account when there is no selector. An undefined account throws only when one is
        // required.
        if (accountOverride != null) {
            accountId = accountOverride;
        } else {
            Account account;
            if (accountItem != null) {
                account = accountItem.selectedAccount();
            } else {
                account = Control.instance().currentAccount();
            }
            if (Account.isUndefined(account) && requireAccount) {
                throw new InvalidDataException(StringResources.getString(StringRes.YOU_MUST_SPECIFY_ACCOUNT));
            }
            accountId = account != null ? account.id() : null;
        }
        String tifCode = tifCode(tifItem);
        // Hidden editors contribute null. Double.MAX_VALUE means no limit price or limit offset,
        // so it is sent as null. The percent is capped at 100 and divided by 100: 2.5 becomes
        // 0.025 and 150 becomes 1.0. Outside-RTH goes only when allowed, and the trailing unit
        // only when non-empty.
        OrderRequest request = new OrderRequest(accountId, contractSpec, side, quantity(),
                displaySizeItem.isVisible() ? (Integer) displaySizeItem.getValue() : null, orderType.type().code(),
                limitPriceItem.isVisible() && limitPriceItem.numericValue().doubleValue() != Double.MAX_VALUE ? limitPriceItem.numericValue() : null,
                auxPrice(), offsetItem.isVisible() ? offsetItem.numericValue() : null,
                percentItem.isVisible() && percentItem.getValue() != null
                        ? Double.valueOf(Math.min(100.0, ((Double) percentItem.getValue()).doubleValue()) / 100.0) : null,
                trailingItem.isVisible() ? trailingItem.numericValue() : null, tifCode, null, null, conid,
                tifItem.isOutsideRthAllowed() ? Boolean.valueOf(tifItem.isOutsideRth()) : null, optAccItem.getValue(), orderRef, null, whatIf,
                lmtOffsetItem.isVisible() && lmtOffsetItem.numericValue().doubleValue() != Double.MAX_VALUE ? lmtOffsetItem.numericValue() : null,
                trailingUnitItem.isVisible() && Logger.isNotEmpty((CharSequence) trailingUnitItem.getValue())
                        ? (String) trailingUnitItem.getValue() : null);
        // The allocation percent is set only for the PctChange method.
        ConversionMode allocationMethod = allocationMethod();
        request.setAllocationMethod(allocationMethod != null ? Character.valueOf(allocationMethod.code()) : null);
        if (allocationMethod == ConversionMode.PctChange) {
            request.setAllocationPercent(allocationPercentItem.numericValue());
        }
        if (withAttachedOrders) {
            addAttachedOrders(request);
        }
        return request;
    }

    /**
     * For the if-touched types that use a trigger, the aux price is the visible trigger price. For
     * every other type it is the visible stop price. A hidden editor gives null.
     */
    private Double auxPrice() {
        Double price = null;
        if (usesTriggerPrice()) {
            if (triggerPriceItem.isVisible()) {
                price = triggerPriceItem.numericValue();
            }
        } else if (stopPriceItem.isVisible()) {
            price = stopPriceItem.numericValue();
        }
        return price;
    }

    /**
     * Sends each editor's value only while it is valid. The stop loss order type goes only after
     * the user has touched a valid stop type. Null, with an error logged, when the order type
     * itself is invalid.
     */
    public JSONObject orderRulesRequest(OrderChangeType changeType) {
        OrderTypeItem orderType = orderTypeItem.getValue();
        JSONObject request;
        if (orderTypeItem.isValidValue(orderType)) {
            StopType stopType = stopTypeItem.getValue();
            String stopOrderType = stopTypeItem.isTouched() && stopType != null && stopTypeItem.isValidValue(stopType)
                    ? stopType.orderType().rulesName() : null;
            request = OrderRulesResponse.buildRequest(changeType, valueIfValid(quantityItem), valueIfValid(displaySizeItem),
                    orderType.type().rulesName(), valueIfValid(limitPriceItem), valueIfValid(stopPriceItem),
                    valueIfValid(triggerPriceItem), valueIfValid(offsetItem), valueIfValid(trailingItem),
                    tifItem.isValid() ? valueIfValid(tifItem) : null, Boolean.valueOf(tifItem.isOutsideRth()),
                    valueIfValid(trailingUnitItem), stopOrderType, valueIfValid(stopLossStopPriceItem),
                    valueIfValid(stopLossLimitPriceItem));
        } else {
            Logger.error("Cannot request order rules as the order type is invalid");
            request = null;
        }
        return request;
    }

    /**
     * A null for invalid editors keeps bad input out of requests.
     */
    private Object valueIfValid(OrderFieldEditor item) {
        return item.isValid() ? item.getValue() : null;
    }

    /**
     * Collects both problems before throwing. With an invalid order type and no TIF, the message
     * holds the invalid label with the order type text, a comma, then the invalid label with the
     * time-in-force text.
     */
    private void validateOrderTypeAndTif(OrderTypeItem orderType, TifValue tif) throws InvalidDataException {
        StringBuilder errors = new StringBuilder();
        if (OrderTypeItem.isInvalid(orderType)) {
            errors.append(invalidLabel).append(" ").append(StringResources.getString(StringRes.ORDER_TYPE_2));
        }
        if (tif == null) {
            ViewUtils.appendSeparator(errors, ", ");
            errors.append(invalidLabel).append(" ").append(StringResources.getString(StringRes.TIME_IN_FORCE));
        }
        if (errors.length() > 0) {
            throw new InvalidDataException(errors.toString());
        }
    }

    /**
     * Parses the first space-separated token of the preview amount text, so "12.5 USD" gives 12.5.
     * Double.MAX_VALUE comes back when there is no panel, no view, no token, or a token that fails
     * to parse.
     */
    public Double previewValue() {
        Double value = Double.MAX_VALUE;
        if (previewPanel != null) {
            TextView view = previewPanel.amountView();
            if (view != null) {
                StringList tokens = StringSplitter.split(view.getText().toString(), " ");
                if (tokens != null && !tokens.isEmpty()) {
                    String firstToken = tokens.elementAt(0);
                    try {
                        value = NumberParser.parseDouble(firstToken);
                    } catch (Exception e) {
                        // keeps Double.MAX_VALUE when the text is not a number
                    }
                }
            }
        }
        return value;
    }

    /**
     * The raw quantity is passed through the loaded row's adjustQuantity when a row is present.
     */
    public Integer quantity() {
        Integer quantity = (Integer) quantityItem.getValue();
        return currentOrder != null ? currentOrder.adjustQuantity(quantity) : quantity;
    }

    /**
     * Null while the form is hidden. Status colors, details and attributes come from the row only
     * when it has order data, and the order status is empty otherwise. The order type is null when
     * it is invalid.
     */
    public OrderDataParcelable toParcelable() {
        boolean hasOrderData = currentOrder != null && currentOrder.hasOrderData();
        Account account;
        if (accountItem == null) {
            account = Control.instance().currentAccount();
        } else {
            account = accountItem.selectedAccount();
        }
        Integer displaySize = (Integer) displaySizeItem.getValue();
        OrderTypeItem orderType = orderTypeItem.getValue();
        Boolean outsideRth = tifItem.isOutsideRth();
        TifValue tif = (TifValue) tifItem.getValue();
        StopType stopType = stopTypeItem.getValue();
        TifValue profitTakerTif = (TifValue) profitTakerTifItem.getValue();
        TifValue stopLossTif = (TifValue) stopLossTifItem.getValue();
        Boolean profitTakerOutsideRth = profitTakerTifItem.isOutsideRth();
        Boolean stopLossOutsideRth = stopLossTifItem.isOutsideRth();
        return visible ? new OrderDataParcelable().setAccount(account != null ? account.id() : null).setAction(actionItem.valueText())
                .setDisplaySize(displaySize != null ? displaySize.toString() : null).setLimitPrice(limitPriceItem.valueText())
                .setOptAccount(optAccItem.valueText())
                .setOrderType(OrderTypeItem.isInvalid(orderType) ? null : orderType.type().code())
                .setOrderSubType(orderSubTypeItem.valueText()).setOutsideRth(outsideRth != null ? outsideRth.toString() : null)
                .setQuantity(quantityItem.valueText()).setOffset(offsetItem.valueText())
                .setPercentOffset(percentItem.valueText()).setStatusBackground(hasOrderData ? (String) currentOrder.statusBackground() : null)
                .setStatusText(statusItem.valueText()).setStatusColor(hasOrderData ? (String) currentOrder.statusColor() : null)
                .setStopPrice(stopPriceItem.valueText())
                .setTif(tif != null ? tif.tif().code() : null).setTrailingAmount(trailingItem.valueText())
                .setOrderStatus(hasOrderData ? (String) currentOrder.orderStatus() : "")
                .setStatusDetails(hasOrderData ? (String) currentOrder.statusDetails() : null)
                .setProfitTakerPrice(profitTakerLimitPriceItem.valueText()).setStopLossStopPrice(stopLossStopPriceItem.valueText())
                .setStopLossType(stopType != null ? stopType.orderType().code() : null)
                .setStopLossLimitPrice(stopLossLimitPriceItem.valueText())
                .setLimitOffset(lmtOffsetItem.valueText()).setTrailingUnit(trailingUnitItem.valueText())
                .setProfitTakerTif(profitTakerTif != null ? profitTakerTif.tif().code() : null)
                .setStopLossTif(stopLossTif != null ? stopLossTif.tif().code() : null)
                .setProfitTakerOutsideRth(profitTakerOutsideRth.toString()).setStopLossOutsideRth(stopLossOutsideRth.toString())
                .setAttributes(hasOrderData ? currentOrder.attributes() : null)
                .setAllocationMethod(allocationItem.getValue() != null ? String.valueOf(((ConversionMode) allocationItem.getValue()).code()) : null)
                .setAllocationPercent(allocationPercentItem.valueText()).setTriggerPrice(triggerPriceItem.valueText())
                .setProfitTakerAttached(profitTakerSwitchItem.valueText())
                .setStopLossAttached(stopLossSwitchItem.valueText()).setPresetApplied(presetApplied()) : null;
    }

    /**
     * NONE, or a null kind, adds nothing; each other kind adds its own attached orders.
     */
    private void addAttachedOrders(OrderRequest request) throws InvalidDataException {
        AttachedOrderKind kind = attachedOrderKind(profitTakerSwitchItem, stopLossSwitchItem);
        if (kind != null && kind != AttachedOrderKind.NONE) {
            switch (kind) {
                case PROFIT_TAKER:
                    addProfitTaker(request);
                    break;
                case STOP_LOSS:
                    addStopLoss(request);
                    break;
                case BRACKET:
                    addBracket(request);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Errors are prefixed with the attach-order label and a line break, so the user sees which
     * part failed.
     */
    private void addProfitTaker(OrderRequest request) throws InvalidDataException {
        try {
            request.addAttachedOrder(createProfitTaker(request));
        } catch (InvalidDataException e) {
            throw new InvalidDataException(attachOrderLabel + ":\n" + e.getMessage());
        }
    }

    private void addStopLoss(OrderRequest request) throws InvalidDataException {
        try {
            request.addAttachedOrder(createStopLoss(request));
        } catch (InvalidDataException e) {
            throw new InvalidDataException(attachOrderLabel + ":\n" + e.getMessage());
        }
    }

    /**
     * Tries the stop loss first and then the profit taker, joining both error texts with a comma.
     * It throws after both attempts, so the user sees every problem at once.
     */
    private void addBracket(OrderRequest request) throws InvalidDataException {
        StringBuilder errors = new StringBuilder();
        try {
            request.addAttachedOrder(createStopLoss(request));
        } catch (InvalidDataException e) {
            errors.append(e.getMessage());
        }
        try {
            request.addAttachedOrder(createProfitTaker(request));
        } catch (InvalidDataException e) {
            ViewUtils.appendSeparator(errors, ", ");
            errors.append(e.getMessage());
        }
        if (errors.length() > 0) {
            throw new InvalidDataException(attachOrderLabel + ":\n" + errors.toString());
        }
    }

    /**
     * Collects every problem before throwing: stop price, TIF, stop type, and for a stop limit
     * also the limit price. Hidden editors give Double.MAX_VALUE or null, the values treated here
     * as missing.
     */
    private OrderRequest createStopLoss(OrderRequest request) throws InvalidDataException {
        StringBuilder errors = new StringBuilder();
        double stopPrice;
        if (stopLossStopPriceItem.isVisible()) {
            stopPrice = stopLossStopPriceItem.numericValue();
        } else {
            stopPrice = Double.MAX_VALUE;
        }
        StopType stopType;
        if (stopTypeItem.isVisible()) {
            stopType = stopTypeItem.getValue();
        } else {
            stopType = null;
        }
        TifValue tif = stopLossTifItem.isVisible() ? (TifValue) stopLossTifItem.getValue() : null;
        if (Logger.isUnset(stopPrice)) {
            errors.append(invalidLabel).append(" ").append(StringResources.getString(StringRes.STOP_LOSS_STOP_PRICE));
        }
        if (tif == null) {
            ViewUtils.appendSeparator(errors, ", ");
            errors.append(invalidLabel).append(" ").append(StringResources.getString(StringRes.STOP_LOSS)).append(" ")
                    .append(StringResources.getString(StringRes.TIME_IN_FORCE));
        }
        double limitPrice;
        if (stopLossLimitPriceItem.isVisible()) {
            limitPrice = stopLossLimitPriceItem.numericValue();
        } else {
            limitPrice = Double.MAX_VALUE;
        }
        OrderType orderType;
        if (stopType == null) {
            ViewUtils.appendSeparator(errors, ", ");
            errors.append(invalidLabel).append(" ").append(StringResources.getString(StringRes.STOP_LOSS_TYPE));
            orderType = null;
        } else {
            orderType = stopType.orderType();
        }
        // Only a stop limit sends a limit price; other stop types send 0.0 as the price and the
        // stop price as the aux price.
        boolean stopLimit = orderType == OrderType.STOP_LIMIT;
        double price = stopLimit ? limitPrice : 0.0;
        if (stopLimit && Logger.isUnset(limitPrice)) {
            ViewUtils.appendSeparator(errors, ", ");
            errors.append(invalidLabel).append(" ").append(StringResources.getString(StringRes.STOP_LOSS_LIMIT_PRICE));
        }
        if (errors.length() > 0) {
            throw new InvalidDataException(errors.toString());
        }
        Boolean outsideRth = stopLossTifItem.isOutsideRthAllowed() ? Boolean.valueOf(stopLossTifItem.isOutsideRth()) : null;
        // Sent on the opposite side of the parent request: a 'B' parent gets an 'S' stop loss.
        return createAttachedOrder(request, orderType, oppositeSide(request.side()), price, stopPrice, null, stopLossTifItem, outsideRth);
    }

    /**
     * Needs a limit price and a TIF from visible editors, and both errors are collected before
     * throwing. The result is a LIMIT order on the opposite side, with 0.0 as aux price.
     */
    private OrderRequest createProfitTaker(OrderRequest request) throws InvalidDataException {
        double limitPrice;
        if (profitTakerLimitPriceItem.isVisible()) {
            limitPrice = profitTakerLimitPriceItem.numericValue();
        } else {
            limitPrice = Double.MAX_VALUE;
        }
        TifValue tif = profitTakerTifItem.isVisible() ? (TifValue) profitTakerTifItem.getValue() : null;
        StringBuilder errors = new StringBuilder();
        if (Logger.isUnset(limitPrice)) {
            errors.append(invalidLabel).append(" ").append(StringResources.getString(StringRes.PROFIT_TAKER_LIMIT_PRICE));
        }
        if (tif == null) {
            ViewUtils.appendSeparator(errors, ", ");
            errors.append(invalidLabel).append(" ").append(StringResources.getString(StringRes.PROFIT_TAKER)).append(": ")
                    .append(timeInForceLabel);
        }
        if (errors.length() > 0) {
            throw new InvalidDataException(errors.toString());
        }
        Boolean outsideRth = profitTakerTifItem.isOutsideRthAllowed() ? Boolean.valueOf(profitTakerTifItem.isOutsideRth()) : null;
        return createAttachedOrder(request, defaultOrderType, oppositeSide(request.side()), limitPrice, 0.0, null, profitTakerTifItem, outsideRth);
    }

    /**
     * Copies account, contract, quantity, exchange and currency from the parent. It uses the
     * parent's conid, or its conid text when the conid is null. The TIF is the spinner's while
     * visible, otherwise the parent's. The order ref passed here is always null from the callers
     * above.
     */
    private OrderRequest createAttachedOrder(OrderRequest parent, OrderType orderType, char side, double price, double auxPrice,
                                             String orderRef, AbstractSpinnerEditor<TifValue> tifSpinner, Boolean outsideRth) {
        Long conid = parent.conid();
        String conidText = conid != null ? conid.toString() : parent.conidText();
        String tif = tifSpinner.isVisible() ? tifCode(tifSpinner) : parent.tif();
        return OrderRequest.attachedOrder(parent.account(), parent.contractSpec(), parent.quantity(), parent.exchange(),
                parent.currency(), null, orderType, side, price, auxPrice, orderRef, conidText, tif, Boolean.FALSE, outsideRth);
    }

    /**
     * The code of the spinner's TIF, or null when nothing is selected.
     */
    private static String tifCode(AbstractSpinnerEditor<TifValue> tifSpinner) {
        TifValue value = tifSpinner.getValue();
        Tif tif;
        if (value != null) {
            tif = value.tif();
        } else {
            tif = null;
        }
        return tif != null ? tif.code() : null;
    }

    /**
     * 'B' maps to 'S', and every other side, 'S' included, maps to 'B'.
     */
    private static char oppositeSide(Character side) {
        return side.charValue() == 'B' ? 'S' : 'B';
    }

    /**
     * Prices first, then TIFs. Both steps act only for ON_ATTACHED_ORDER_TYPE_CHANGE, so an
     * ON_PRESET_LOADING call leaves every editor as it is.
     */
    protected void updateAttachedOrders(AttachedOrderKind kind, UpdateReason reason) {
        updateAttachedPrices(kind, reason);
        updateAttachedTifs(kind, reason);
    }

    /**
     * For a new loaded order, derives the attached prices from the main order's price. Stop types
     * use the stop price, and the limit-like types use the limit price. Any other type, or no
     * attached kind, clears all three prices.
     */
    private void updateAttachedPrices(AttachedOrderKind kind, UpdateReason reason) {
        if (isNewLoadedOrder() && UpdateReason.ON_ATTACHED_ORDER_TYPE_CHANGE.equals(reason)) {
            OrderType orderType;
            if (orderTypeItem.getValue() != null && kind != AttachedOrderKind.NONE) {
                orderType = orderType();
            } else {
                orderType = null;
            }
            Double basePrice;
            if (orderType != null) {
                if (orderType == OrderType.STOP || orderType == OrderType.STOP_LIMIT) {
                    basePrice = stopPriceItem.numericValue();
                } else if (orderType == OrderType.LIMIT || orderType == OrderType.LIMIT_ON_CLOSE
                        || orderType == OrderType.LIMIT_IF_TOUCHED || orderType == OrderType.RELATIVE) {
                    basePrice = limitPriceItem.numericValue();
                } else {
                    basePrice = null;
                }
            } else {
                basePrice = null;
            }
            PriceRule priceRule = limitPriceItem.priceRule();
            if (basePrice != null && priceRule != null) {
                boolean buy = host.side() == 'B';
                // A buy order puts the profit taker 1.0 above the base and both stop loss prices
                // 1.0 below; a sell order reverses this. For example, a buy at base 50.00 gives a
                // profit taker at 51.00 and a stop and stop limit of 49.00 each, all rounded with
                // the limit price's rule.
                double profitTakerPrice = (buy ? 1.0 : -1.0) + basePrice;
                profitTakerLimitPriceItem.setValue(priceRule.round(profitTakerPrice).toDouble());
                Double stopPrice = priceRule.round((buy ? -1.0 : 1.0) + basePrice.doubleValue()).toDouble();
                Double stopLimitPrice = priceRule.round(basePrice.doubleValue() + (!buy ? 1.0 : -1.0)).toDouble();
                stopLossStopPriceItem.setValue(stopPrice);
                stopLossLimitPriceItem.setValue(stopLimitPrice);
            } else {
                profitTakerLimitPriceItem.setValue(null);
                stopLossStopPriceItem.setValue(null);
                stopLossLimitPriceItem.setValue(null);
            }
        }
    }

    /**
     * Copies the main TIF into the TIF of each attached order that is present.
     */
    private void updateAttachedTifs(AttachedOrderKind kind, UpdateReason reason) {
        if (kind != AttachedOrderKind.NONE) {
            if (kind == AttachedOrderKind.BRACKET) {
                copyTif(profitTakerTifItem, reason);
                copyTif(stopLossTifItem, reason);
            } else if (kind == AttachedOrderKind.PROFIT_TAKER) {
                copyTif(profitTakerTifItem, reason);
            } else if (kind == AttachedOrderKind.STOP_LOSS) {
                copyTif(stopLossTifItem, reason);
            }
        }
    }

    /**
     * Copies the main TIF and its outside-RTH flag only on an attached order type change.
     */
    private void copyTif(TifSpinnerController target, UpdateReason reason) {
        if (UpdateReason.ON_ATTACHED_ORDER_TYPE_CHANGE.equals(reason)) {
            target.setValue(tifItem.getValue());
            target.setOutsideRth(Boolean.valueOf(tifItem.isOutsideRth()));
        }
    }

    /**
     * Stop price for stop and stop limit, limit price for the limit-like types, and
     * Double.MAX_VALUE for the rest, which setOffsetPrice treats as no base.
     */
    private double basePrice() {
        OrderType type = orderType();
        return type != OrderType.STOP && type != OrderType.STOP_LIMIT
                ? type != OrderType.LIMIT && type != OrderType.LIMIT_ON_CLOSE && type != OrderType.LIMIT_IF_TOUCHED
                && type != OrderType.RELATIVE ? Double.MAX_VALUE
                : limitPriceItem.numericValue().doubleValue() : stopPriceItem.numericValue().doubleValue();
    }

    /**
     * The sign is -1 when side 'B' XOR profit taker, otherwise +1. A buy gets its profit taker at
     * base+1 and its stop loss at base-1, and a sell the reverse. So base 20 on a buy gives 21 and
     * 19. NaN, Double.MAX_VALUE or no price rule leave the editor unchanged.
     */
    private void setOffsetPrice(OrderParamItemPrice item, double basePrice, boolean profitTaker) {
        PriceRule priceRule = item.priceRule();
        if (!Double.isNaN(basePrice) && basePrice != Double.MAX_VALUE && priceRule != null) {
            item.setValue(priceRule.round((host.side() == 'B' ^ profitTaker ? -1.0 : 1.0) * 1.0 + basePrice).toDouble());
        }
    }

    /**
     * The profit taker first takes the main TIF and outside-RTH. With server-calculated rules, a
     * request is posted, and it is sent only while the profit taker price is still untouched,
     * visible and invalid. Otherwise the price is set locally one unit from the base price.
     */
    private void onProfitTakerAttached() {
        profitTakerTifItem.setValue(tifItem.getValue());
        profitTakerTifItem.setOutsideRth(Boolean.valueOf(tifItem.isOutsideRth()));
        if (isServerCalculatedRules()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (OrderEntryDataHolder.this.needsProfitTakerRules()) {
                        OrderEntryDataHolder.this.host.requestOrderRules(OrderChangeType.ATTACH_PROFIT_TAKER);
                    }
                }
            });
        } else {
            setOffsetPrice(profitTakerLimitPriceItem, basePrice(), true);
        }
    }

    /**
     * Same as the profit taker but for the stop loss. Locally, both the stop and the stop limit
     * prices get the same offset from the base price.
     */
    private void onStopLossAttached() {
        stopLossTifItem.setValue(tifItem.getValue());
        stopLossTifItem.setOutsideRth(Boolean.valueOf(tifItem.isOutsideRth()));
        if (isServerCalculatedRules()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (OrderEntryDataHolder.this.needsStopLossRules()) {
                        OrderEntryDataHolder.this.host.requestOrderRules(OrderChangeType.ATTACH_STOP_LOSS);
                    }
                }
            });
        } else {
            double basePrice = basePrice();
            setOffsetPrice(stopLossStopPriceItem, basePrice, false);
            setOffsetPrice(stopLossLimitPriceItem, basePrice, false);
        }
    }

    /**
     * Only a new order reacts. If the TIF allows specific order types and the current defined type
     * is not among them, the conflict goes to the host and no filter changes. Otherwise the order
     * type spinner is filtered to the allowed types, or an earlier TIF filter is removed.
     */
    private void onTifChanged(TifValue tif, TifValue previousTif) {
        if (isNewOrder()) {
            boolean orderTypeWasValid = orderTypeItem.isValidValue(orderTypeItem.getValue());
            ObjectList allowedOrderTypes = tif.orderTypes();
            boolean filterChanged = false;
            if (allowedOrderTypes != null && !allowedOrderTypes.isEmpty()) {
                OrderType orderType = orderType();
                if (!OrderType.isUndefined(orderType) && !allowedOrderTypes.contains(orderType)) {
                    // resolveTifConflict takes this holder with the user's answer.
                    host.onTifConflict(new TifConflictHolder(tif, previousTif, orderType));
                } else {
                    orderTypeItem.setFilter(new TifOrdTypeDependencyCriteria(allowedOrderTypes));
                    filterChanged = true;
                }
            } else if (orderTypeItem.getFilter() instanceof TifOrdTypeDependencyCriteria) {
                orderTypeItem.setFilter(null);
                filterChanged = true;
            }
            if (filterChanged) {
                orderTypeItem.updateItems(null);
                // An order type that was already invalid before the change is cleared, not kept
                // against the new list.
                if (!orderTypeWasValid) {
                    orderTypeItem.setValue(null);
                }
                checkVisibility();
            }
        }
    }

    /**
     * Takes the requested TIF on acceptance, the previous one on refusal. The TIF filter is
     * rebuilt from that TIF's order types; an empty list clears an earlier TIF filter. On refusal
     * the previous TIF and the conflicting order type are selected again.
     */
    public void resolveTifConflict(TifConflictHolder holder, boolean accepted) {
        TifValue tif;
        if (accepted) {
            tif = holder.requestedTif();
        } else {
            tif = holder.previousTif();
        }
        if (tif != null) {
            TifValue matchingTif = tif;
            // The spinner's own equal item is selected, so the selection matches a list entry. The
            // holder's object is used when no equal item is found.
            for (TifValue candidate : tifItem.items()) {
                if (Logger.areEqual(candidate, tif)) {
                    matchingTif = candidate;
                    break;
                }
            }
            if (!accepted) {
                tifItem.setValue(matchingTif);
            }
            ObjectList allowedOrderTypes = matchingTif.orderTypes();
            TifOrdTypeDependencyCriteria criteria;
            if (allowedOrderTypes.size() > 0) {
                criteria = new TifOrdTypeDependencyCriteria(allowedOrderTypes);
            } else {
                criteria = null;
            }
            if (criteria != null || orderTypeItem.getFilter() instanceof TifOrdTypeDependencyCriteria) {
                orderTypeItem.setFilter(criteria);
                orderTypeItem.updateItems(null);
                if (!accepted) {
                    for (OrderTypeItem item : orderTypeItem.items()) {
                        if (Logger.areEqual(item.type(), holder.conflictOrderType())) {
                            orderTypeItem.setValue(item);
                            break;
                        }
                    }
                }
                checkVisibility();
            }
        }
    }

    /**
     * Active means the row's status text is non-empty and is not exactly "Inactive". No row, a
     * null status or empty text count as not active.
     */
    private boolean isOrderActive() {
        boolean active = false;
        if (currentOrder != null) {
            Object status = currentOrder.orderStatus();
            String statusText;
            if (status != null) {
                statusText = status.toString();
            } else {
                statusText = null;
            }
            active = Logger.isNotEmpty(statusText) && !Logger.areEqual("Inactive", statusText);
        }
        return active;
    }

    /**
     * Only on an active trailing stop limit: a real limit price recomputes the limit offset from
     * the side and the stop price, and marks the offset touched so server rows keep it.
     */
    private void onLimitPriceChanged(Double limitPrice) {
        if (limitPrice != null && limitPrice.doubleValue() != Double.MAX_VALUE && isTrailingStopLimit() && isOrderActive()) {
            double offset = Price.limitOffset(host.side(), stopPriceItem.numericValue().doubleValue(), limitPrice.doubleValue());
            lmtOffsetItem.setValue(Double.valueOf(offset));
            lmtOffsetItem.setTouched(true);
        }
    }

    /**
     * The reverse of onLimitPriceChanged: a new offset recomputes the limit price, which is then
     * marked touched.
     */
    private void onLimitOffsetChanged(Double offset) {
        if (offset != null && offset.doubleValue() != Double.MAX_VALUE && isTrailingStopLimit() && isOrderActive()) {
            double limitPrice = Price.limitFromOffset(host.side(), stopPriceItem.numericValue().doubleValue(), offset.doubleValue());
            limitPriceItem.setValue(Double.valueOf(limitPrice));
            limitPriceItem.setTouched(true);
        }
    }

    /**
     * On an active trailing stop limit that cannot be modified, a new stop price recomputes the
     * offset from the current limit price.
     */
    private void onStopPriceChanged() {
        if (isTrailingStopLimit() && isOrderActive() && !isOrderModifiable()) {
            onLimitPriceChanged(limitPriceItem.numericValue());
        }
    }

    /**
     * The amount changed while the unit stayed the same, so both unit arguments are the current
     * unit.
     */
    private void onTrailingAmountChanged(Double newTrail, Double oldTrail) {
        String unit = (String) trailingUnitItem.getValue();
        recalculateStopPrice(newTrail, oldTrail, unit, unit);
    }

    /**
     * The unit changed while the amount stayed the same, so both amount arguments are the current
     * amount.
     */
    private void onTrailingUnitChanged(String newUnit, String oldUnit) {
        Double trail = trailingItem.numericValue();
        recalculateStopPrice(trail, trail, newUnit, oldUnit);
    }

    // moves the stop price (and the limit price with it) of an active trailing order when the trailing amount or unit changes
    private void recalculateStopPrice(Double newTrail, Double oldTrail, String newUnit, String oldUnit) {
        // Runs only on an active trailing order that had a previous trailing amount set.
        if (isOrderActive() && isTrailing() && oldTrail != null && !Logger.isUnsetValue(oldTrail)) {
            Double stopPrice = stopPriceItem.numericValue();
            char orderSide = host.side();
            Double newStopPrice;
            if (stopPrice != null && !Logger.isUnsetValue(stopPrice) && oldUnit != null
                    && Price.trailingChanged(stopPrice.doubleValue(), oldTrail.doubleValue(), newTrail.doubleValue(), oldUnit, newUnit)) {
                boolean ifTouched = isIfTouched();
                boolean withStopPrice = hasStopPrice();
                // The base price is rebuilt from the old trail and stop price, then a new stop
                // price is computed from it with the new trail and unit.
                Double calculatedStopPrice = Price.stopPrice(Price.basePrice(oldTrail.doubleValue(), stopPrice.doubleValue(), oldUnit,
                        withStopPrice, ifTouched, orderSide), newTrail.doubleValue(), newUnit, withStopPrice, ifTouched, orderSide);
                PriceRule priceRule = stopPriceItem.priceRule();
                // The result is rounded with the stop price's rule and parsed back from its text,
                // so the new value is one the rule accepts. A null at either step leaves no new
                // price.
                Price roundedPrice = priceRule.round(calculatedStopPrice);
                Price parsedPrice;
                if (roundedPrice != null) {
                    parsedPrice = priceRule.parse(roundedPrice.toString());
                } else {
                    parsedPrice = null;
                }
                if (parsedPrice != null) {
                    newStopPrice = parsedPrice.getValue();
                } else {
                    newStopPrice = null;
                }
            } else {
                newStopPrice = stopPrice;
            }
            // An unchanged or unset new stop price changes nothing. Otherwise the stop price is
            // set, touched and redrawn.
            if (newStopPrice != null && !Logger.isUnsetValue(newStopPrice) && !Logger.areEqual(stopPrice, newStopPrice)) {
                stopPriceItem.setValue(newStopPrice);
                stopPriceItem.setTouched(true);
                stopPriceItem.refreshState();
                Double limitPrice = limitPriceItem.numericValue();
                if (hasLimitPrice() && limitPrice != null && limitPrice.doubleValue() != Double.MAX_VALUE) {
                    Double limitOffset = lmtOffsetItem.numericValue();
                    double newLimitPrice;
                    // A set limit offset places the limit from the new stop. Without one, the
                    // limit moves by the same amount as the stop: stop 100 to 98 with limit 101
                    // gives limit 99.
                    if (limitOffset != null && !Logger.isUnsetValue(limitOffset)) {
                        newLimitPrice = Price.limitFromOffset(orderSide, newStopPrice.doubleValue(), limitOffset.doubleValue());
                    } else {
                        double previousLimitPrice = limitPrice;
                        newLimitPrice = newStopPrice + previousLimitPrice - stopPrice;
                    }
                    if (!Logger.isUnset(newLimitPrice) && !Logger.areEqual(limitPrice, Double.valueOf(newLimitPrice))) {
                        limitPriceItem.setValue(Double.valueOf(newLimitPrice));
                        limitPriceItem.setTouched(true);
                        limitPriceItem.refreshState();
                    }
                }
            }
        }
    }

    /**
     * Ignored on an active order. With server-calculated rules, and no touched editor apart from
     * the order type, a rules request is posted; it is sent only if some visible price editor is
     * still invalid. Locally, an if-touched type gets a trigger price from the limit price, and a
     * result of 0 or less clears it.
     */
    private void onOrderTypeChanged() {
        if (!isOrderActive()) {
            if (isServerCalculatedRules()) {
                if (!hasTouchedItems(true)) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (OrderEntryDataHolder.this.needsRulesForOrderType()) {
                                OrderEntryDataHolder.this.host.requestOrderRules(OrderChangeType.ORDER_TYPE_CHANGE);
                            }
                        }
                    });
                }
            } else if (usesTriggerPrice()) {
                double triggerPrice = Price.touchPrice(host.side(), limitPriceItem.numericValue());
                triggerPriceItem.setValue(triggerPrice <= 0.0 ? null : Double.valueOf(triggerPrice));
            }
        }
    }

    /**
     * True when any visible limit, stop, trigger, trailing amount, trailing unit or relative
     * offset editor is invalid.
     */
    private boolean needsRulesForOrderType() {
        return limitPriceItem.isVisible() && !limitPriceItem.isValid() || stopPriceItem.isVisible() && !stopPriceItem.isValid()
                || triggerPriceItem.isVisible() && !triggerPriceItem.isValid() || trailingItem.isVisible() && !trailingItem.isValid()
                || trailingUnitItem.isVisible() && !trailingUnitItem.isValid() || offsetItem.isVisible() && !offsetItem.isValid();
    }

    /**
     * Only switching the profit taker on runs the attach defaults; switching it off keeps its
     * values.
     */
    private void onProfitTakerToggled(Boolean attached) {
        if (attached) {
            onProfitTakerAttached();
        }
    }

    private void onStopLossToggled(Boolean attached) {
        if (attached) {
            onStopLossAttached();
        }
    }

    /**
     * With server-calculated rules, a stop type change posts a stop loss rules request, sent only
     * while a stop loss price is still untouched, visible and invalid.
     */
    private void onStopTypeChanged() {
        if (isServerCalculatedRules()) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (OrderEntryDataHolder.this.needsStopLossRules()) {
                        OrderEntryDataHolder.this.host.requestOrderRules(OrderChangeType.ATTACH_STOP_LOSS);
                    }
                }
            });
        }
    }

    /**
     * True while the profit taker price is untouched, visible and invalid, so the user's own entry
     * never triggers a request.
     */
    private boolean needsProfitTakerRules() {
        return !profitTakerLimitPriceItem.isTouched() && profitTakerLimitPriceItem.isVisible() && !profitTakerLimitPriceItem.isValid();
    }

    /**
     * True when either the stop price or the stop limit price is untouched, visible and invalid.
     */
    private boolean needsStopLossRules() {
        return !stopLossStopPriceItem.isTouched() && stopLossStopPriceItem.isVisible() && !stopLossStopPriceItem.isValid()
                || !stopLossLimitPriceItem.isTouched() && stopLossLimitPriceItem.isVisible() && !stopLossLimitPriceItem.isValid();
    }

    /**
     * Caps the display size at the new quantity, as limitDisplaySize does but right away, then
     * tells the host the new quantity.
     */
    private void onQuantityChanged() {
        Integer displaySize = (Integer) displaySizeItem.getValue();
        Integer quantity = (Integer) quantityItem.getValue();
        if (displaySize != null && DisplaySizeItem.isSpecified(displaySize) && displaySize.intValue() > quantity.intValue()) {
            displaySizeItem.setValue(quantity);
        }
        host.onQuantityChanged(quantity);
    }

    /**
     * The view chosen only decides whose queue the scroll goes through: the profit taker editor,
     * the stop limit or stop price editor, or the scroll view. After 200 ms the runnable always
     * scrolls to attachedOrdersContainer.
     */
    protected void scrollToAttachedOrders() {
        AttachedOrderKind kind = attachedOrderKind(profitTakerSwitchItem, stopLossSwitchItem);
        View view = scrollView;
        if (kind == AttachedOrderKind.PROFIT_TAKER) {
            view = profitTakerLimitPriceItem.editorView();
        } else if (kind == AttachedOrderKind.STOP_LOSS || kind == AttachedOrderKind.BRACKET) {
            if (stopTypeItem.getValue() == StopType.STOP_LIMIT) {
                view = stopLossLimitPriceItem.editorView();
            } else {
                view = stopLossStopPriceItem.editorView();
            }
        }
        if (view != null) {
            view.postDelayed(scrollAfterPriceChangeRunnable, 200L);
        }
    }

    /**
     * Posts the scroll through the scroll view after 200 ms.
     */
    protected void scrollToIBot() {
        View view = scrollView;
        if (view != null) {
            view.postDelayed(scrollAfterTifRunnable, 200L);
        }
    }

    /**
     * One invalid editor gives the singular message with its label. Several give the plural
     * heading and one label per line. Editors without a label view are left out. A quantity
     * warning follows after a blank line, so the result may hold only that warning.
     */
    public String errorMessage() {
        StringBuilder message = new StringBuilder();
        List<OrderFieldEditor> invalid = invalidItems();
        if (!invalid.isEmpty()) {
            int size = invalid.size();
            if (size == 1) {
                OrderFieldEditor item = invalid.get(0);
                TextView label = item.labelView();
                if (label != null) {
                    message.append(StringResources.format(StringRes.CORRECT_ERRORS_BEFORE_SUBMITTING_SINGULAR_V2,
                            itemLabel(item, label)));
                }
            } else if (size > 1) {
                message.append(correctErrorsLabel).append("\n");
                StringBuilder labels = new StringBuilder();
                for (OrderFieldEditor item : invalid) {
                    TextView label = item.labelView();
                    if (label != null) {
                        ViewUtils.appendSeparator(labels, "\n");
                        labels.append(itemLabel(item, label));
                    }
                }
                message.append(labels);
            }
        }
        String quantityWarning = quantityItem.warningText();
        if (quantityWarning != null) {
            ViewUtils.appendSeparator(message, "\n\n");
            message.append(quantityWarning);
        }
        return message.toString();
    }

    /**
     * Only visible editors are checked, so a hidden invalid value never blocks the order.
     */
    private List<OrderFieldEditor> invalidItems() {
        List<OrderFieldEditor> invalid = new ArrayList<>();
        for (OrderFieldEditor<?> item : this) {
            if (item.isVisible() && !((OrderFieldEditor) item).isValidValue(item.getValue())) {
                invalid.add(item);
            }
        }
        return invalid;
    }

    /**
     * The trailing unit has a label of its own. The attached TIF rows share the plain
     * time-in-force label, so they are prefixed with the profit taker or stop loss text.
     */
    private CharSequence itemLabel(OrderFieldEditor item, TextView label) {
        return item == trailingUnitItem ? StringResources.getString(StringRes.TRAILING_UNIT)
                : item == profitTakerTifItem ? StringResources.getString(StringRes.PROFIT_TAKER) + " " + label.getText()
                : item == stopLossTifItem ? StringResources.getString(StringRes.STOP_LOSS) + " " + label.getText() : label.getText();
    }

    /**
     * Cleans up every editor and destroys the preview panel and the view watcher.
     */
    public void destroy() {
        for (OrderFieldEditor<?> item : this) {
            item.cleanup();
        }
        if (previewPanel != null) {
            previewPanel.destroy();
        }
        if (viewWatcher != null) {
            viewWatcher.destroy();
        }
    }

    public void updatePreview(PreviewResponse.Data data) {
        if (previewPanel != null) {
            previewPanel.update(data);
        }
    }

    /**
     * Sets the hint, action and confirm texts for the host's side, then the colors.
     */
    public void setupSlider(TwsSlider slider) {
        boolean buy = 'B' == host().side();
        slider.setHintText(StringResources.getString(buy ? StringRes.SLIDE_TO_SUBMIT_BUY
                : StringRes.SLIDE_TO_SUBMIT_SELL));
        int transmitText;
        if (buy) {
            transmitText = StringRes.TRANSMIT_BUY;
        } else {
            transmitText = StringRes.TRANSMIT_SELL;
        }
        slider.setActionText(StringResources.getString(transmitText));
        slider.setConfirmText(StringResources.getString(transmitText));
        applySliderColors(slider);
    }

    /**
     * resolveAttribute with resolveRefs false leaves the attribute's raw data in value.data, which
     * is then used as a drawable resource. Buy and sell get their own gradient, track color and
     * text color.
     */
    public void applySliderColors(TwsSlider slider) {
        boolean buy = 'B' == host().side();
        int gradientAttr = buy ? ColorRes.buy_progress_gradient : ColorRes.sell_progress_gradient;
        TypedValue value = new TypedValue();
        slider.getContext().getTheme().resolveAttribute(gradientAttr, value, false);
        Drawable drawable = StringResources.getDrawable(value.data);
        int textColor = buy ? buyBlueText : negativeRedText;
        slider.setTrackDrawable(new ColorDrawable(buy ? buyBlueBackground : negativeRedBackground));
        slider.setTextColor(textColor);
        slider.setProgressDrawable(drawable);
    }

    /**
     * Does nothing without a preview panel. Otherwise the chevron matches the panel's state and
     * the panel takes the side's colors.
     */
    public void setupPreviewButton(FloatingActionButton button) {
        if (previewPanel != null) {
            chevronDrawable.setExpanded(isPreviewExpanded());
            button.setImageDrawable(chevronDrawable);
            button.invalidate();
            applyPreviewColors();
        }
    }

    private void applyPreviewColors() {
        if (previewPanel != null) {
            boolean buy = 'B' == host().side();
            int backgroundColor = buy ? buyBlue5 : negativeRed5;
            previewPanel.setBackgroundColor(backgroundColor);
            int textColor = buy ? buyBlueText : negativeRedText;
            previewPanel.setTextColor(textColor);
        }
    }

    /**
     * Expanding scrolls to the bottom after 200 ms, so the opened panel can be seen.
     */
    public void setPreviewExpanded(boolean expanded) {
        if (previewPanel != null) {
            previewPanel.setExpanded(expanded);
            if (expanded) {
                placeholder.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        OrderEntryDataHolder.this.scrollToBottom();
                    }
                }, 200L);
            }
        }
    }

    /**
     * Scrolls only when the content is taller than the view, padding included. The app bar
     * collapse and full scroll run between suspend() and resume() of the change callback.
     */
    public void scrollToBottom() {
        View content = scrollView.getChildAt(0);
        if (content != null && content.getHeight() + scrollView.getPaddingTop() + scrollView.getPaddingBottom() > scrollView.getHeight()) {
            itemChangeCallback.suspend();
            appBarLayout.setExpanded(false);
            scrollView.fullScroll(View.FOCUS_DOWN);
            itemChangeCallback.resume();
        }
    }

    /**
     * The ask button shows while the panel is available and not yet pressed; the row shows while
     * available and pressed.
     */
    public void updateIBotVisibility() {
        boolean available = isIBotAvailable();
        askIBotButtonItem.setVisible(available && !askIBotButtonItem.isActive());
        iBotRowItem.setVisible(available && askIBotButtonItem.isActive());
    }

    // the names the order screen calls

    public void updatePreviewButton(FloatingActionButton button) {
        setupPreviewButton(button);
    }

    public void setTransmitSlider(TwsSlider slider) {
        setupSlider(slider);
    }

    public void setModifySlider(TwsSlider slider) {
        setupSlider(slider);
    }

    public void updateFieldStates() {
        updateEditability();
    }

    /**
     * Off: no field takes input; on: the fields the order's state leaves editable do.
     */
    public void setEditingEnabled(boolean enabled) {
        // Turning editing back on reapplies the read-only rules instead of unlocking every editor.
        editingEnabled = enabled;
        if (enabled) {
            applyReadOnlyState();
        } else {
            setFieldsEnabled(false);
        }
    }

    /**
     * False while editing is off: the editors' changes are then ignored.
     */
    public boolean isEnabled() {
        return editingEnabled;
    }

    /**
     * Sets read-only on every editor of the outer list, whatever its rules say.
     */
    public void setFieldsEnabled(boolean enabled) {
        for (OrderFieldEditor<?> item : this) {
            item.setReadOnly(!enabled);
        }
    }

    /**
     * Reads the app-wide read-only state from Control, not anything local to the form.
     */
    public boolean isReadOnly() {
        return Control.instance().getReadOnlyState().isEnabled();
    }

    public boolean isRulesApplied() {
        return dataLoaded;
    }

    public void applyOrderRules(OrderRulesResponse response, char side) {
        applyRules(response.getOrderRules(), side);
    }

    /**
     * Values the server suggests with its rules: the rules are applied and the fields show them.
     */
    public void applySuggestedValues(OrderRulesResponse response) {
        // Applies the rules, keeping the stored side, then reloads the current row so the editors
        // pick up the suggested values.
        applyRules(response.getOrderRules(), side);
        reload(currentOrder);
    }

    /**
     * The order's data (its row) shown in the fields; with discard, the shown values are not the user's edits.
     */
    public void applyOrderData(Object orderData, boolean discard) {
        // Only an OrderRow is applied; with discard, touched and modified flags are cleared even
        // when the data was not a row.
        if (orderData instanceof OrderRow) {
            updateItems((OrderRow) orderData);
        }
        if (discard) {
            discardChanges();
        }
    }

    public void applyOrder(OrderRow row, boolean presetLoading, OrderChangeType changeType) {
        updateItems(row, presetLoading, changeType);
    }

    public void updateFromOrder(OrderRow row) {
        updateItems(row);
    }

    public void restoreFromOrder(OrderRow row) {
        reload(row);
    }

    /**
     * Applies the row, then reapplies read-only state so fields the order lists as editable
     * unlock.
     */
    public void updateFromSubmittedOrder(OrderRow row) {
        updateItems(row);
        applyReadOnlyState();
    }

    public void refreshOrderFields() {
        for (OrderFieldEditor<?> item : this) {
            item.refresh();
        }
    }

    public void refresh() {
        updateItems(currentOrder);
    }

    /**
     * Switching to modify mode is the same as markSubmitted, which locks the fields and moves
     * state to 3.
     */
    public void switchToModifyMode() {
        markSubmitted();
    }

    /**
     * The order is filled or cancelled: nothing of it is edited any more.
     */
    public void onOrderDone() {
        // Makes every editor read-only and hides the askIBot row; state stays unchanged.
        setFieldsEnabled(false);
        iBotRowItem.setVisible(false);
    }

    public void discardChanges() {
        resetTouched();
        clearModified();
    }

    public boolean isModified() {
        return hasTouchedItems();
    }

    /**
     * Needs applied rules and no visible invalid editor.
     */
    public boolean isOrderReady() {
        return dataLoaded && invalidItems().isEmpty();
    }

    /**
     * Needs the attach button active, at least one attached order counted by attachedOrderKind,
     * and no visible invalid editor.
     */
    public boolean isAttachedOrderReady() {
        return isAttachSelected() && attachedOrderKind(profitTakerSwitchItem, stopLossSwitchItem) != AttachedOrderKind.NONE
                && invalidItems().isEmpty();
    }

    /**
     * The text naming the fields to correct; null when all are valid.
     */
    public String findInvalidField() {
        return invalidItems().isEmpty() ? null : errorMessage();
    }

    /**
     * The rules the form's attached orders ask for; null without an attached order.
     */
    public OrderChangeType getChangeType() {
        // A stop loss alone or a bracket asks for stop loss rules, and a profit taker alone for
        // profit taker rules.
        AttachedOrderKind kind = attachedOrderKind(profitTakerSwitchItem, stopLossSwitchItem);
        return kind == AttachedOrderKind.STOP_LOSS || kind == AttachedOrderKind.BRACKET ? OrderChangeType.ATTACH_STOP_LOSS
                : kind == AttachedOrderKind.PROFIT_TAKER ? OrderChangeType.ATTACH_PROFIT_TAKER : null;
    }

    public JSONObject toChangeJson(OrderChangeType changeType) {
        return changeType != null ? orderRulesRequest(changeType) : null;
    }

    public void updateAttachedOrders() {
        updateAttachedOrders(attachedOrderKind(profitTakerSwitchItem, stopLossSwitchItem), UpdateReason.ON_ATTACHED_ORDER_TYPE_CHANGE);
    }

    public void updateVisibility() {
        checkVisibility();
    }

    /**
     * A field that became read-only keeps no focus.
     */
    public void updateFocus() {
        // Only a focused view that is now disabled loses focus; an enabled focused view keeps it.
        View focused = scrollView.findFocus();
        if (focused != null && !focused.isEnabled()) {
            focused.clearFocus();
        }
    }

    public void updateAskIbotVisibility() {
        updateIBotVisibility();
    }

    /**
     * The screen stops: pending work of the fields ends.
     */
    public void stop() {
        // Like destroy, but only cleans up the editors; the preview panel and the watcher stay.
        for (OrderFieldEditor<?> item : this) {
            item.cleanup();
        }
    }

    public char getOrderAction() {
        return side;
    }

    public Account getAccount() {
        return selectedAccount();
    }

    public Object getLimitPrice() {
        return limitPrice();
    }

    public Double getPreviewAmount() {
        return previewValue();
    }

    public void setPreviewResponse(OrderPreviewRequest.OrderPreviewResponse response) {
        // the reply as the session hands it on (its values, not a PreviewResponse.Data)
        if (previewPanel != null && response != null) {
            previewPanel.update(response);
        }
    }

    /**
     * The attached stop loss is a stop limit order: its limit price is the order's.
     */
    public boolean isStopLimitByAttach() {
        // True when the attach button is active, the stop loss switch is active and the stop type
        // is STOP_LIMIT; switch visibility is not checked here.
        return isAttachSelected() && stopLossSwitchItem.isActive() && stopTypeItem.getValue() == StopType.STOP_LIMIT;
    }

    public boolean isAttachedOrderExpanded() {
        return isAttachSelected();
    }

    public void setAttachedOrderExpanded(boolean expanded) {
        setAttachSelected(expanded);
    }

    public boolean isIbotExpanded() {
        return isAskIBotSelected();
    }

    public void setIbotExpanded(boolean expanded) {
        setAskIBotSelected(expanded);
    }

    public PresetHolder getPresetHolder() {
        return presetHolder();
    }

    public OrderDataParcelable getOrderData() {
        return toParcelable();
    }

    /**
     * The values kept across the screen's restart (getOrderData) go back into their fields; the choices (order
     * type, TIF, account) come again with the order rules.
     */
    public void restoreOrderData(OrderDataParcelable data) {
        // Only the typed numeric fields are restored, in this order; empty or unparsable text
        // leaves the editor as it is.
        restoreText(quantityItem, data.getSize());
        restoreText(displaySizeItem, data.getDisplaySize());
        restoreText(limitPriceItem, data.getLimitPrice());
        restoreText(stopPriceItem, data.getStopPrice());
        restoreText(triggerPriceItem, data.getTriggerPrice());
        restoreText(trailingItem, data.getTrailingAmount());
        restoreText(offsetItem, data.getRelativeOffsetAmount());
        restoreText(percentItem, data.getRelativeOffsetPercent());
        restoreText(lmtOffsetItem, data.getLimitOffset());
        restoreText(allocationPercentItem, data.getAllocationPercentage());
        restoreText(profitTakerLimitPriceItem, data.getProfitTakerPrice());
        restoreText(stopLossStopPriceItem, data.getStopLossStopPrice());
        restoreText(stopLossLimitPriceItem, data.getStopLossLimitPrice());
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static void restoreText(OrderFieldEditor item, String text) {
        Object value = Logger.isEmpty(text) ? null : item.parseValue(text);
        if (value != null) {
            item.setValue(value);
        }
    }

    /**
     * A wheel editor screen's value, back under the request code its field started it with (the field's message
     * id): that field takes it as the user's.
     */
    public void onWheelEditorResult(int requestCode, Object result) {
        // Gives the result to the first editor whose message id equals the request code; with no
        // match the result is dropped.
        for (OrderFieldEditor<?> item : this) {
            if (item.getMessageId() == requestCode) {
                item.applyValue(result);
                return;
            }
        }
    }

    /**
     * The order for the given contract; the order's id (null for a new one) names the order to modify.
     */
    public OrderRequest createOrderRequest(ContractId contractId, Long orderId, String orderRef, Boolean whatIf,
                                           boolean withAttachedOrders, String accountOverride) throws InvalidDataException {
        // The order id is set after the request is built, so validation failures throw before it
        // is used.
        OrderRequest request = createOrderRequest(contractId != null ? contractId.toString() : null, null, orderRef, whatIf,
                withAttachedOrders, accountOverride);
        request.setOrderId(orderId);
        return request;
    }

    /**
     * Badge for an applied preset, shown in one of two views. The hidden state is held as text:
     * null for no preset, "false" while it is shown and not yet hidden, and "true" once it should
     * stay hidden.
     */
    public static class PresetHolder {
        private static final String TRUE_STRING = Boolean.TRUE.toString();
        private static final String FALSE_STRING = Boolean.FALSE.toString();
        /**
         * Saved with the form through toParcelable and compared against the row's own hidden
         * value.
         */
        private String presetAppliedHidden;
        private final View presetAppliedView;
        private final View presetAppliedDeprioritisedView;

        String presetApplied() {
            return presetAppliedHidden;
        }

        PresetHolder(final OrderHost host) {
            presetAppliedView = host.findViewById(IdRes.preset_applied);
            presetAppliedDeprioritisedView = host.findViewById(IdRes.preset_applied_deprioritised);
            // Tapping the badge asks the activity to show its managed dialog 125, when the host
            // still has an activity.
            presetAppliedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Activity activity = host.getActivity();
                    if (activity != null) {
                        activity.showDialog(125);
                    }
                }
            });
        }

        /**
         * The user asked not to be shown the badge again: it hides now.
         */
        public void setDontShowAgain(boolean dontShow) {
            if (dontShow) {
                presetAppliedHidden = TRUE_STRING;
                hide();
            }
        }

        /**
         * The first modification while the badge shows moves the state to "true" and hides the
         * badge; later calls find "true" and do nothing.
         */
        public void markModified(boolean modified) {
            if (modified && Boolean.FALSE.toString().equals(presetAppliedHidden)) {
                presetAppliedHidden = Boolean.TRUE.toString();
                hide();
            }
        }

        /**
         * Resets the state, then shows the badge only when the response has no invalid fields and
         * reports a preset that is not blank; it then sets the state to "false". No response, or
         * any invalid field, hides it.
         */
        void updateFromOrderRules(OrderRules rules) {
            boolean shown = false;
            presetAppliedHidden = null;
            OrderRulesResponse response = rules.response();
            if (response != null) {
                Set invalidFields = response.invalidFields();
                Boolean blankPreset = response.isBlankPreset();
                Logger.debug("updateFromOrderRules() invalidFields=" + invalidFields + "; isBlankPreset=" + blankPreset);
                if ((invalidFields == null || invalidFields.isEmpty()) && blankPreset != null && !blankPreset) {
                    shown = true;
                    presetAppliedHidden = Boolean.FALSE.toString();
                }
            }
            setShown(shown);
        }

        /**
         * Only new orders show the badge. A presetsLoaded value other than "true" hides it. A row
         * hidden value hides it when this holder says "false" and the row says "true"; otherwise
         * it shows, unless this holder already says "true". The row's value is then adopted. With
         * no row value and no state, the badge hides.
         */
        void updateFromAbstractData(OrderRow row) {
            if (row != null && !row.isExistingOrder()) {
                Object presetsLoaded = row.presetsLoaded();
                String hidden = (String) row.presetAppliedHidden();
                Logger.debug("updateFromAbstractData() presetsLoaded=" + presetsLoaded + "; presetAppliedHidden=" + hidden
                        + "; m_presetAppliedHidden=" + presetAppliedHidden);
                if (presetsLoaded != null && !Logger.areEqual(TRUE_STRING, presetsLoaded)) {
                    setShown(false);
                } else if (hidden != null) {
                    if (FALSE_STRING.equals(presetAppliedHidden) && TRUE_STRING.equals(hidden)) {
                        setShown(false);
                    } else {
                        setShown(true);
                        if (TRUE_STRING.equals(presetAppliedHidden)) {
                            hide();
                        }
                    }
                    presetAppliedHidden = hidden;
                } else if (presetAppliedHidden == null) {
                    setShown(false);
                }
            } else {
                setShown(false);
            }
        }

        private void hide() {
            setShown(false);
        }

        /**
         * Feature 125 decides which of the two views shows the badge; the other view is always
         * gone.
         */
        private void setShown(boolean shown) {
            if (Features.isEnabled(125)) {
                ViewUtils.setVisible(presetAppliedDeprioritisedView, shown);
                presetAppliedView.setVisibility(View.GONE);
            } else {
                ViewUtils.setVisible(presetAppliedView, shown);
                presetAppliedDeprioritisedView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Why attached orders are updated; only ON_ATTACHED_ORDER_TYPE_CHANGE changes prices or TIFs.
     */
    private enum UpdateReason {
        ON_ATTACHED_ORDER_TYPE_CHANGE,
        ON_PRESET_LOADING
    }

    /**
     * Carries a TIF change that conflicts with the selected order type: the requested TIF, the one
     * before it, and the order type that does not fit. Only the outer class can create it.
     */
    public static class TifConflictHolder {
        private final TifValue requestedTif;
        private final OrderType conflictOrderType;
        private final TifValue previousTif;

        public TifValue requestedTif() {
            return requestedTif;
        }

        public TifValue previousTif() {
            return previousTif;
        }

        public OrderType conflictOrderType() {
            return conflictOrderType;
        }

        private TifConflictHolder(TifValue requestedTif, TifValue previousTif, OrderType conflictOrderType) {
            this.requestedTif = requestedTif;
            this.conflictOrderType = conflictOrderType;
            this.previousTif = previousTif;
        }

        @Override
        public String toString() {
            return "TifAndConflictedOrderTypeHolder[requestedTif=" + requestedTif + ", previousTif=" + previousTif + ", conflictOrderType="
                    + conflictOrderType + "]";
        }
    }

    /**
     * Order type filter from a TIF. It accepts items whose type is in the TIF's allowed list, and
     * logs and rejects anything that is not an OrderTypeItem. A null list accepts nothing.
     */
    private static class TifOrdTypeDependencyCriteria implements Predicate {
        private final ObjectList allowedOrderTypes;

        private TifOrdTypeDependencyCriteria(ObjectList allowedOrderTypes) {
            this.allowedOrderTypes = allowedOrderTypes;
        }

        @Override
        public boolean accept(Object item) {
            boolean matches = false;
            if (!(item instanceof OrderTypeItem)) {
                Logger.error("TifOrdTypeDependencyCriteria: Is expected OrderType, received:" + item);
            } else if (allowedOrderTypes != null && allowedOrderTypes.contains(((OrderTypeItem) item).type())) {
                matches = true;
            }
            return matches;
        }
    }
}
