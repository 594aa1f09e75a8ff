/*
 * Builds and manages the input fields of an alert editor as an ordered list of OrderFieldEditor
 * sections inside a scroll view. The constructor creates every editor through overridable
 * factories, applies default values, adds the sections in a fixed order and registers for account
 * changes, which onDestroy undoes. A shared changeListener marks an edited field as selected,
 * updates the auto summary, triggers a posted refresh of all sections and tells the host view to
 * refresh. loadAlert copies a ConditionData into the editors, while buildAlert reads them back
 * into a new one. getConditionFlags and restoreState save and reapply per-section selection by
 * list index.
 */
package atws.shared.activity.alerts;

import app.order.rules.Tif;

import account.Account;
import account.AccountListener;
import account.AccountRegistry;

import conditions.ConditionData;
import conditions.ConditionType;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import account2.Control;

import ui.color.ColorParser;

import utils.Logger;
import utils.ObjectList;

import atws.shared.R;
import atws.shared.activity.orders.SwitchOrderItem;
import atws.shared.activity.orders.TextOrderItem;
import atws.shared.activity.orders.AccountSpinner;
import atws.shared.activity.orders.OrderFieldEditor;
import atws.shared.activity.orders.OrderView;
import atws.shared.app.UiThread;
import atws.shared.services.ServiceLocator;
import atws.shared.i18n.Strings;
import atws.shared.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Holds the input fields of the alert editor.
 */
public abstract class AlertPanel extends ArrayList<OrderFieldEditor> {
    protected AlertConditionsPanel conditionsPanel;
    protected OrderFieldEditor<Boolean> expiresSwitch;
    protected ExpiryPanel expiryPanel;
    private AbstractTextConditionField summaryHolder;
    private AccountSpinner accountHolder;
    private TextOrderItem statusHolder;
    private ConditionTypeList conditionTypeSelector;
    private OrderFieldEditor<Boolean> outsideRthSwitch;
    private OrderFieldEditor<Boolean> repeatableSwitch;
    /**
     * Set by setReadOnly; once set, selectAccount no longer reopens the account chooser.
     */
    private boolean initialized;
    /**
     * True while values are loaded from code, so changeListener refreshes fields without marking
     * them as user-selected.
     */
    private boolean updatingFromCode;

    /**
     * Account-list changes re-run selectAccount through UiThread.post, so the spinner is updated
     * on the UI thread.
     */
    private final AccountListener alertsListener = new AccountListener() {
        @Override
        public void onAccountsChanged() {
            UiThread.post(new Runnable() {
                @Override
                public void run() {
                    selectAccount();
                }
            });
        }
    };

    /**
     * Every editor reports here; "selected" marks a field the user changed, which loadAlert then
     * leaves alone.
     */
    protected final OrderFieldEditor.ItemCallback changeListener = new OrderFieldEditor.ItemCallback() {
        @Override
        public void onChanged(final Object sender, final Object data) {
            if (sender instanceof OrderFieldEditor) {
                // A field that is already selected is not processed again; the conditions panel is
                // always processed because its rows can change repeatedly.
                boolean skipSelect = ((OrderFieldEditor) sender).isSelected() && !(sender instanceof AlertConditionsPanel);
                if (!skipSelect) {
                    if (!updatingFromCode) {
                        ((OrderFieldEditor) sender).setSelected(true);
                    }
                    ((OrderFieldEditor) sender).updateState();
                }
            }
            // update summary string only if it was not updated/changed by user
            if (sender == conditionsPanel) {
                // The summary is filled automatically only while it is empty and not editable, so
                // text the user typed is never overwritten.
                if (Logger.isEmpty(summaryHolder.getText()) && !summaryHolder.isEditable()) {
                    summaryHolder.setValue(getConditionSummary());
                }
                onConditionsUpdated((Integer) data);
            }
            // Switching expiry or changing conditions can change which sections are visible (for
            // example, the repeatable row), so all sections are refreshed.
            if (sender == expiresSwitch || sender == conditionsPanel) {
                scheduleRefresh();
            }
            if (sender == expiresSwitch) {
                // When the user turns expiry on, the view scrolls to the bottom after one second
                // so the expiry panel comes into view; 10000 only has to exceed the content
                // height, since the scroll is clamped.
                if (expiresSwitch.getValue() && expiresSwitch.isSelected()) {
                    Handler handler = scrollView.getHandler();
                    Runnable scrollTask = new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, 10000);
                        }
                    };
                    // A scroll view not yet attached has no handler, so the scroll runs at once
                    // instead.
                    if (handler != null) {
                        handler.postDelayed(scrollTask, 1000);
                    } else {
                        scrollTask.run();
                    }
                }
                // A user change to the expiry switch also marks the expiry panel as selected, so a
                // later load does not overwrite it.
                if (expiresSwitch.isSelected()) {
                    expiryPanel.setSelected(true);
                    expiryPanel.updateState();
                }
            }
            // The host view is refreshed after every change, whatever the sender.
            panelHost.refresh();
        }
    };

    /**
     * Refreshes each section in list order and then invalidates the scroll view; scheduleRefresh
     * posts it when a handler exists.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            for (OrderFieldEditor panel : AlertPanel.this) {
                panel.refreshView();
            }
            scrollView.invalidate();
        }
    };

    // parent container of the alert panel
    protected final AlertEditView panelHost;
    private final Activity activity;
    private final ScrollView scrollView;

    /**
     * The host view must already hold the ae_scroll layout, since the editors look up their views
     * in it during initViews.
     */
    public AlertPanel(AlertEditView target) {
        panelHost = target;
        activity = target.getActivity();
        scrollView = (ScrollView) target.findViewById(R.id.ae_scroll);

        initViews(target);

        Control.getInstance().addAccountListener(alertsListener);
    }

    public View getView() {
        return scrollView;
    }

    public void setUpdating(boolean updatingFromCode) {
        this.updatingFromCode = updatingFromCode;
    }

    /**
     * The order matters: resetDefaults uses the editors createEditors made, and addSections fixes
     * the list indexes used by selection flags.
     */
    protected void initViews(AlertEditView target) {
        createEditors(target, activity);

        resetDefaults();
        addSections();

        getConditionsLabel().setText(Strings.get(R.string.CONDITIONS));
        getSettingsLabel().setText(Strings.get(R.string.SETTINGS));
    }

    protected void createEditors(AlertEditView target, Activity activity) {
        summaryHolder = createSummaryHolder(target);

        // The spinner starts with no accounts; selectAccount fills and selects it.
        accountHolder = AccountSpinner.create(activity, new ArrayList<Account>(),
                (LinearLayout) target.findViewById(R.id.acc_holder), false);
        statusHolder = new TextOrderItem(activity, target.findViewById(R.id.status_value), R.id.status_value) {
            @Override
            public void bindData(Object data) {
                ConditionData conditionData = (ConditionData) data;

                if (conditionData.getTextColor() != null) {
                    getTextView().setTextColor(ColorParser.parse(conditionData.getTextColor()));
                }
                if (conditionData.getBackgroundColor() != null) {
                    getTextView().setBackgroundColor(ColorParser.parse(conditionData.getBackgroundColor()));
                }
                // Status text precedence: a cancelled or pending-cancel status wins over
                // triggered, and triggered wins over active or inactive. With no status, not
                // triggered and a null active flag, the text stays as it was.
                if (conditionData.getStatus() != null
                        && (conditionData.getStatus().equals("Cancelled")
                        || conditionData.getStatus().equals("PendingCancel"))) {
                    getTextView().setText(Strings.get(R.string.CANCELED));
                } else if (conditionData.isTriggered()) {
                    getTextView().setText(Strings.get(R.string.TRIGGERED));
                } else if (conditionData.isActive() != null) {
                    getTextView().setText(Strings.get(conditionData.isActive() ? R.string.ACTIVE
                            : R.string.INACTIVE));
                }
            }
        };
        conditionsPanel = createConditionsPanel(activity);
        conditionTypeSelector = createConditionTypeList(target);
        outsideRthSwitch = createOutsideRthSwitch(target);
        repeatableSwitch = createRepeatableSwitch(target);
        expiresSwitch = createExpiresSwitch(target);

        // Its refreshView is replaced so each refresh reapplies the read-only state from the
        // expiry switch.
        expiryPanel = new ExpiryPanel(activity,
                target.findViewById(R.id.expiry_holder),
                R.id.button_expiry_date,
                R.id.button_expiry_time,
                R.id.expiry_value,
                changeListener) {
            @Override
            public void refreshView() {
                updateExpiry();
            }
        };
    }

    protected AlertConditionsPanel createConditionsPanel(Activity activity) {
        return new AlertConditionsPanel(activity, new ArrayList<>(), activity.findViewById(R.id.condition_holder), R.id.condition_holder, changeListener, this);
    }

    /**
     * When the expires switch is off the panel becomes read-only and shows the does-not-expire
     * text; when it is on, the panel is editable and keeps its date.
     */
    protected void updateExpiry() {
        boolean enabled = !expiresSwitch.getValue();
        expiryPanel.setReadOnly(enabled);
        if (enabled) {
            expiryPanel.setValue(Strings.get(R.string.DOES_NOT_EXPIRE));
        }
    }

    protected abstract ConditionTypeList createConditionTypeList(AlertEditView target);

    protected abstract String getSymbol();

    protected abstract String getMessage();

    private abstract class SwitchRow extends SwitchOrderItem {
        public SwitchRow(int titleId, OrderView target, int holderId, boolean withSeparator) {
            super(target, holderId, R.id.holder, R.id.SwitchOnOff, R.id.TextViewOnOffLabel, changeListener);
            getTextView().setText(titleId);
            ViewUtils.setVisible((View) getView().findViewById(R.id.separator), withSeparator);
        }

        @Override
        protected void applyValue(Object data) {
            onToggle((Boolean) data);
        }

        protected void onToggle(Boolean enabled) {
        }
    }

    protected abstract TextView getConditionsLabel();

    protected abstract TextView getSettingsLabel();

    protected abstract AbstractTextConditionField createSummaryHolder(AlertEditView target);

    protected OrderFieldEditor<Boolean> createExpiresSwitch(AlertEditView target) {
        return new ExpiresSwitchRow(R.string.EXPIRES, target, R.id.expires_holder, false);
    }

    /**
     * Round trip with buildAlert: a DAY time in force turns the switch on, and any other code
     * turns it off.
     */
    protected void bindExpires(ConditionData conditionData, OrderFieldEditor panel) {
        panel.setValue(conditionData.getTif().equals(Tif.DAY.code()));
    }

    protected OrderFieldEditor<Boolean> createRepeatableSwitch(AlertEditView target) {
        return new RepeatableSwitchRow(R.string.REPEATABLE, target, R.id.repeatable_holder, true);
    }

    protected void bindRepeatable(ConditionData conditionData, OrderFieldEditor panel) {
        panel.setValue(conditionData.getRepeatable());
    }

    protected OrderFieldEditor<Boolean> createOutsideRthSwitch(AlertEditView target) {
        return new OutsideRthSwitchRow(R.string.OUTSIDE_RTH, target, R.id.orth_holder, true);
    }

    protected static void bindOutsideRth(ConditionData conditionData, OrderFieldEditor panel) {
        panel.setValue(conditionData.getOutsideRth());
    }

    /**
     * Keeps the spinner's current account unless it is null or invalid, and in that case falls
     * back to the globally selected account.
     */
    private void selectAccount() {
        Account selectedAccount = (Account) accountHolder.getValue();
        if (selectedAccount == null || Account.isInvalid(selectedAccount)) {
            selectedAccount = Control.getInstance().getSelectedAccount();
        }

        // Only before setReadOnly, and only with the primary chooser enabled, does the spinner
        // become editable and hold the allowed accounts; otherwise it is read-only with its items
        // unchanged.
        if (Control.getInstance().isPrimaryChooserEnabled() && !initialized) {
            accountHolder.setReadOnly(false);
            List<Account> allowed = AccountRegistry.getAccounts(20L);
            accountHolder.setItems(new ArrayList<Account>(allowed));
            if (!Logger.isNullOrEmpty(allowed)) {
                // An equal account code counts as a match even when the object differs, and the
                // list's own instance is then used for selection.
                if (!allowed.contains(selectedAccount)) {
                    if (selectedAccount != null) {
                        for (Account acc : allowed) {
                            if (Logger.equal(acc.getAccountCode(), selectedAccount.getAccountCode())) {
                                selectedAccount = acc;
                                break;
                            }
                        }
                    }
                }
            }
            // If no match remains, the first allowed account replaces the selection and a log
            // entry is made; an empty or null list leaves the selection unchanged.
            if (!Logger.isNullOrEmpty(allowed)) {
                if (!allowed.contains(selectedAccount)) {
                    Account replacement = allowed.get(0);
                    Logger.log(String.format("AlertEntryDataHolder: selected account '%s' isn't allowed for Alerts, using '%s' as selected.", selectedAccount, replacement), true);
                    selectedAccount = replacement;
                }
            }
        } else {
            accountHolder.setReadOnly(true);
        }

        accountHolder.selectAccount(selectedAccount);
    }

    /**
     * Defaults for a new alert: every condition type offered, the plain add button shown, status
     * hidden, all switches off, and expiry one day ahead.
     */
    protected void resetDefaults() {
        selectAccount();
        accountHolder.setVisible(!ServiceLocator.getAppController().isSimplifiedMode());
        conditionTypeSelector.setItems(new ArrayList<ConditionType>(Arrays.asList(ConditionType.all())));
        conditionTypeSelector.setAddButtonsVisible(true);

        statusHolder.setVisible(false);
        expiresSwitch.setValue(false);
        outsideRthSwitch.setValue(false);
        repeatableSwitch.setValue(false);

        // Example: opened at 10:30 on some day, the default expiry is 10:30 on the next day.
        Calendar nextDay = Calendar.getInstance();
        nextDay.add(Calendar.DATE, 1);
        expiryPanel.setValue(nextDay);
    }

    /**
     * The order here is the index order for getConditionFlags and restoreState, and the refresh
     * order too.
     */
    protected void addSections() {
        add(summaryHolder);
        add(accountHolder);
        add(statusHolder);
        add(conditionsPanel);
        add(conditionTypeSelector);
        add(outsideRthSwitch);
        add(repeatableSwitch);
        add(expiresSwitch);
        add(expiryPanel);
    }

    public void addCondition(ConditionInfoParcelableWrapper wrapper, String bind) {
        conditionsPanel.addCondition(wrapper, bind);
    }

    public void replaceCondition(int howToLoadRow, ConditionInfoParcelableWrapper wrapper) {
        conditionsPanel.replaceCondition(howToLoadRow, wrapper);
    }

    public void onAlertChanged(String sSymbol, String message, boolean isValid) {
    }

    /**
     * Editors the user already changed keep their values; the conditions panel always reloads. The
     * panel becomes visible even when alert is null.
     */
    public void loadAlert(ConditionData alert) {
        if (alert != null) {
            updatingFromCode = true;
            for (OrderFieldEditor editor : this) {
                if (!editor.isSelected() || editor == conditionsPanel) {
                    editor.loadFromResponse(alert);
                }
            }
            // This reset is skipped if loadFromResponse throws, which leaves later changes
            // unmarked as user changes.
            updatingFromCode = false;
        }
        setVisible(true);
    }

    /**
     * Returns a new unsaved alert built from the current field values; the flag and description
     * are fixed values.
     */
    public ConditionData buildAlert() {
        ConditionData alert = new ConditionData();
        alert.setAccountId(accountHolder.getStringValue());
        alert.setConditions(conditionsPanel.getConditionStrings());
        String symbol = getSymbol();
        alert.setSymbol(symbol);
        alert.setHasSymbol(Logger.isNotEmpty(symbol));
        alert.setExpiry(expiryPanel.getStringValue());
        String message = getMessage();
        // An empty message is replaced with a fixed placeholder token.
        alert.setMessage(Logger.isEmpty(message) ? "$MESSAGE$" : message);
        alert.setSummary(summaryHolder.getStringValue());
        alert.setOutsideRth(outsideRthSwitch.getValue());
        // Repeatable counts only while its row is visible, which refreshView ties to
        // allowsRepeatable.
        alert.setRepeatable(repeatableSwitch.isVisible() && repeatableSwitch.getValue());
        // Example: expires on gives the DAY code, expires off gives GTC, matching bindExpires.
        alert.setTif((expiresSwitch.getValue() ? Tif.DAY : Tif.GTC).code());
        alert.setFlag(false);
        alert.setDescription("");
        alert.setSaved(false);
        return alert;
    }

    /**
     * One flag per section in list order, true where the user changed that section.
     */
    public boolean[] getConditionFlags() {
        boolean[] conditionFlags = new boolean[size()];
        for (int i = 0; i < size(); i++) {
            conditionFlags[i] = get(i).isSelected();
        }
        return conditionFlags;
    }

    public List<Integer> getConditionIds() {
        return conditionsPanel.getSelectedRows();
    }

    public void onSelectionChanged(int positions) {
        conditionsPanel.removeCondition(positions);
    }

    /**
     * A condition row's delete button: the condition at that index is removed.
     */
    public void setSelectedCondition(int index) {
        onSelectionChanged(index);
    }

    /**
     * The add buttons follow the conditions left.
     */
    public void updateConditionTypes() {
        clearSelections();
    }

    /**
     * The plain add button shows only when no conditions are left; otherwise the or and and
     * buttons show.
     */
    public void clearSelections() {
        conditionTypeSelector.setAddButtonsVisible(conditionsPanel.getConditionCount() == 0);
        scheduleRefresh();
    }

    /**
     * Also sets initialized, so later account updates keep the spinner locked.
     */
    public void setReadOnly() {
        initialized = true;
        for (OrderFieldEditor editor : this) {
            editor.setLocked(true);
        }
        summaryHolder.setReadOnly(true);
        accountHolder.setReadOnly(true);
        statusHolder.setVisible(true);
        conditionTypeSelector.setVisible(false);
        outsideRthSwitch.setReadOnly(true);
        repeatableSwitch.setReadOnly(true);
    }

    /**
     * The account listener must be removed here, since the constructor registered it with the
     * shared Control instance.
     */
    public void onDestroy() {
        if (expiryPanel != null) {
            expiryPanel.dispose();
        }
        Control.getInstance().removeAccountListener(alertsListener);
    }

    /**
     * Posting groups the refresh after the current event; without a handler the refresh runs at
     * once.
     */
    void scheduleRefresh() {
        Handler handler = scrollView.getHandler();
        if (handler != null) {
            handler.post(refreshTask);
        } else {
            refreshTask.run();
        }
    }

    /**
     * The flags are applied by index over the current size, so the saved array must be at least as
     * long as this list.
     */
    public void restoreState(ConditionListView alert) {
        loadAlert(alert.getDetails());
        boolean[] conditionFlags = alert.getConditionFlags();
        if (conditionFlags != null) {
            for (int i = 0; i < size(); i++) {
                OrderFieldEditor editor = get(i);
                editor.setSelected(conditionFlags[i]);
                editor.updateState();
            }
        }
        List<Integer> conditionIds = alert.getConditionIds();
        if (conditionIds != null) {
            conditionsPanel.setSelectedRows(conditionIds);
            conditionsPanel.updateState();
        }
        // The saved snapshot is cleared after use, so the same state is not restored twice.
        alert.clearDetails();
    }

    public void clearSelectionsAll() {
        for (OrderFieldEditor editor : this) {
            editor.setSelected(false);
            editor.updateState();
        }
    }

    /**
     * Unlocks every editor and clears all user selections before loading, so every field takes the
     * new alert's values.
     */
    public void resetAndLoad(ConditionData alert) {
        for (OrderFieldEditor editor : this) {
            editor.setReadOnly(false);
        }
        clearSelectionsAll();
        loadAlert(alert);
    }

    public void setVisible(boolean isVisible) {
        scrollView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    public boolean isAnyConditionSelected() {
        for (OrderFieldEditor editor : this) {
            if (editor.isSelected()) {
                return true;
            }
        }
        return false;
    }

    protected void onConditionsUpdated(Integer data) {
    }

    /**
     * The summary comes from the first condition only; condition types other than these three give
     * an empty string.
     */
    private String getConditionSummary() {
        ObjectList conditionsItems = conditionsPanel.getConditionStrings();
        if (conditionsItems != null && !conditionsItems.isEmpty()) {
            ConditionData.Item conditionData = (ConditionData.Item) conditionsItems.get(0);
            int conditionType = conditionData.getType();
            if (conditionType == ConditionType.CONTRACT.id()) {
                String val = conditionData.getDescription();
                // A contract condition keeps the description's first word, for example "AAPL" from
                // "AAPL Last Price >= 150"; with no space, or a leading space, the whole text is
                // kept.
                int pos = val.indexOf(' ');
                if (pos > 0) {
                    val = val.substring(0, pos);
                }
                return val;
            }
            if (conditionType == ConditionType.MARGIN.id()) {
                return "Margin";
            }
            if (conditionType == ConditionType.TIME.id()) {
                return ConditionData.format(conditionData.getFirstValue()) + " " + ConditionData.format(conditionData.getSecondValue());
            }
        }

        return "";
    }

    private class RepeatableSwitchRow extends SwitchRow {

        protected RepeatableSwitchRow(int titleId, OrderView target, int holderId, boolean withSeparator) {
            super(titleId, target, holderId, withSeparator);
        }

        @Override
        public void bindData(Object data) {
            bindRepeatable((ConditionData) data, this);
        }

        /**
         * The repeatable row is hidden whenever the conditions panel does not allow repeats, and
         * buildAlert then writes false.
         */
        @Override
        public void refreshView() {
            setVisible(conditionsPanel.allowsRepeatable());
        }
    }

    private class OutsideRthSwitchRow extends SwitchRow {
        protected OutsideRthSwitchRow(int titleId, OrderView target, int holderId, boolean withSeparator) {
            super(titleId, target, holderId, withSeparator);
        }

        @Override
        public void bindData(Object data) {
            bindOutsideRth((ConditionData) data, this);
        }
    }

    private class ExpiresSwitchRow extends SwitchRow {
        protected ExpiresSwitchRow(int titleId, OrderView target, int holderId, boolean withSeparator) {
            super(titleId, target, holderId, withSeparator);
        }

        @Override
        public void bindData(Object data) {
            bindExpires((ConditionData) data, this);
        }
    }
}
