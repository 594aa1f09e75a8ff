/*
 * Lets the user narrow a contract down through rows of dropdowns, all driven by a
 * ContractSelectPresenter taken from the activity's subscription. Each dropdown row is inserted
 * into a shared holder layout just above the contract list panel when the activity is created. A
 * change in a dropdown writes a filter into the presenter and asks it to reload quotes, strikes or
 * contracts. Presenter results come back through scheduleRefresh, which re-runs refreshViews on
 * the UI thread to repopulate choices, the strike list, the bond filter rows and the contract
 * list. Picking a list row or pressing Select copies the spinner-backed values into the presenter,
 * or into a copy of it for a session-only add, and calls fetchContract.
 */
package atws.activity.selectcontract;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import utils.Logger;
import utils.ObjectList;

import app.parse.NameValue;

import atws.activity.base.ActionButton;
import atws.app.R;
import atws.shared.activity.selectcontract.AbstractContractCache;
import atws.shared.activity.selectcontract.ContractSelectPresenter;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import contract.AbstractContract;
import contract.BondFilteringCommand;
import contract.ContractRequestBuilder;
import contract.SecType;
import contract.TypeGroupSection;

import org.json.JSONObject;

/**
 * Optional spinner fields stay null when their row was never built, because SpinnerBuilder returns
 * null for an empty choice list; the exchange, contract month, put/call, strike and issuer
 * spinners are therefore null-checked wherever they are used.
 */
public class ContractSelectActivity extends SelectContractBaseActivity {
    /**
     * Keyed by filter group column id. Entries are created lazily in refreshViews and are never
     * removed; a spinner whose column drops out of the presenter's list is only hidden.
     */
    private final Map<String, ContractSpinner<BondFilteringCommand.FilterValue<String>>> bondFilterSpinners = new Hashtable<>();
    private ContractSpinner<String> exchangeSpinner;
    private ContractSpinner<String> contractMonthSpinner;
    private ContractSpinner<NameValue> putCallSpinner;
    private ContractSpinner<String> strikeSpinner;
    private ContractSpinner<String> listingExchangeSpinner;
    private ContractSpinner<String> divProtectSpinner;
    private ContractSpinner<String> tradingClassSpinner;
    private ContractSpinner<String> multiplierSpinner;
    private ContractSpinner<BondFilteringCommand.FilterValue<String>> issuerSpinner;

    /**
     * Has two entries so that SpinnerBuilder's non-empty check passes and a ContractSpinner is
     * built with a visible row; the real values arrive later through setChoices or setItems. The
     * builder copies these values into a new ArrayList, so clearing an adapter does not touch this
     * shared static list.
     */
    private static final TypeGroupSection.ValueList<String> EMPTY_CHOICES = new TypeGroupSection.ValueList<>(new ArrayList<>(Arrays.asList("", "")));

    private View contractListSubPanel;
    private TextView resultsQtyCaption;
    private RecyclerView contractListView;
    private ContractListAdapter contractAdapter;
    private View showMoreSubPanel;
    private Button showMoreButton;
    private View switchRow;
    private TextView formattedMultiplier;
    private ActionButton showMoreControl;
    /**
     * Read once from the launching intent; passed to applySelections when the Select button is
     * pressed.
     */
    private boolean quickAddToWatchlist;
    /**
     * Set by applySelections; onContractSelected finishes the activity only while this is still
     * false.
     */
    private boolean picked;

    @Override
    protected int windowTitleLayout() { return R.layout.window_title_default_back; }

    @Override protected boolean useCustomTitleBar() { return true; }

    /**
     * The presenter is owned by the subscription, so listeners fetch it through this method each
     * time instead of keeping their own reference.
     */
    private ContractSelectPresenter getSelectController() { return getSubscription().getPresenter(); }

    @Override
    protected void onCreateGuarded(Bundle savedInstanceState) {
        setContentView(R.layout.contract_select);
        getTitleBar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Without a subscription there is no presenter to read. The activity cancels and returns
        // before any further setup, because every later step dereferences the presenter.
        if (locateSubscription() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        initLayout();
        updateHeader();

        final ContractSelectPresenter controller = getSelectController();
        // Each createSpinner call inserts its row at the current index of contractListSubPanel,
        // which pushes the panel down. Rows therefore appear in creation order above the list:
        // exchange, month, put/call, strike, listing exchange, trading class, dividend protect,
        // multiplier, issuer.
        if (controller.hasPrimaryCandidates()) {
            final TypeGroupSection.ValueList<String> candidates = controller.getContractDetails().getCandidates();
            exchangeSpinner = new SpinnerBuilder<String>()
                    .createSpinner(StringResources.getString(R.string.EXCHANGE), "EXCHANGE", new TypeGroupSection.ValueList<>(candidates.getValues()), candidates.getDefaultValue(), ChangeListener.NO_OP, this);
            // The Spinner reports its initial selection on its own. With events suppressed, that
            // report is not forwarded as a user choice; onAttachedToWindow turns events back on.
            exchangeSpinner.suppressEvents();
        }

        final AbstractContract.ContractDetails contractDetails = controller.getContractDetails();
        // Without secondary candidates there is no month row. For a wildcard contract, the expiry
        // is set to "*" so that applySelections can still copy it as the secondary name.
        if (controller.hasSecondaryCandidates()) {
            final ObjectList items = contractDetails.getItems();
            contractMonthSpinner = new SpinnerBuilder<String>()
                    .createSpinner(StringResources.getString(R.string.CONTRACT_MONTH), "CONTRACT_MONTH", new TypeGroupSection.ValueList<>(items), null, ChangeListener.NO_OP, this);
        } else if (contractDetails.isWildcard()) {
            controller.setDefaultExpiry("*");
        }

        // Put/call starts from the fixed CALL_PUT_OPTIONS. Strike starts from EMPTY_CHOICES and is
        // filled by refreshViews through setItems.
        if (controller.canAutoRetry()) {
            putCallSpinner = new SpinnerBuilder<NameValue>()
                    .createSpinner(StringResources.getString(R.string.PUT_CALL), "PUT_CALL", new TypeGroupSection.ValueList<>(new ObjectList(ContractSelectPresenter.CALL_PUT_OPTIONS)), null, ChangeListener.NO_OP, this);
            strikeSpinner = new SpinnerBuilder<String>()
                    .createSpinner(StringResources.getString(R.string.STRIKE), "STRIKE", EMPTY_CHOICES, null, ChangeListener.NO_OP, this);
        }

        // Holds the keys of the presenter's strike map; updateContractList fills it and shows it
        // only when there is more than one key.
        listingExchangeSpinner = new SpinnerBuilder<String>()
                .createSpinner(StringResources.getString(R.string.LISTING_EXCHANGE), "LISTING_EXCHANGE", EMPTY_CHOICES, null, ChangeListener.NO_OP, this);
        // These three rows get their own listeners at creation, unlike the rows that receive
        // listeners in attachSpinnerListeners. They stay suppressed until the window is attached.
        tradingClassSpinner = new SpinnerBuilder<String>()
                .createSpinner(StringResources.getString(R.string.TRADING_CLASS), "TRADING_CLASS", EMPTY_CHOICES, null, tradingClassListener, this);
        tradingClassSpinner.suppressEvents();
        divProtectSpinner = new SpinnerBuilder<String>()
                .createSpinner(StringResources.getString(R.string.DVD_PROTECT), "DIV_PROTECT", EMPTY_CHOICES, null, divProtectListener, this);
        divProtectSpinner.suppressEvents();
        multiplierSpinner = new SpinnerBuilder<String>()
                .createSpinner(StringResources.getString(R.string.MULTIPLIER), "MULTIPLIER", EMPTY_CHOICES, null, multiplierListener, this);
        multiplierSpinner.suppressEvents();

        // An issuer row is built only when there is more than one key option, since a single key
        // leaves nothing to choose.
        if (controller.isNoType()) {
            final TypeGroupSection.ValueList<BondFilteringCommand.FilterValue<String>> keyValues = controller.getKeyOptions();
            final List<BondFilteringCommand.FilterValue<String>> values = keyValues.getValues();
            if (!Logger.isEmpty(values) && values.size() > 1) {
                issuerSpinner = new SpinnerBuilder<BondFilteringCommand.FilterValue<String>>()
                        .createSpinner(StringResources.getString(R.string.ISSUER), "ISSUER", keyValues, keyValues.getDefaultValue(), issuerListener, this);
                issuerSpinner.suppressEvents();
            }
        }

        contractListSubPanel = findViewById(R.id.contractListSubPanel);

        final TextView titleLabel = (TextView) findViewById(R.id.selectContractTitle);
        titleLabel.setText(controller.isNoType() ? R.string.SELECT_INSTRUMENT : R.string.SELECT_CONTRACT);

        resultsQtyCaption = (TextView) findViewById(R.id.resultsQtyCaption);
        contractListView = (RecyclerView) findViewById(R.id.contractListView);
        showMoreButton = (Button) findViewById(R.id.showMoreButton);
        showMoreSubPanel = findViewById(R.id.showMoreSubPanel);
        formattedMultiplier = (TextView) findViewById(R.id.formattedMultiplier);
        quickAddToWatchlist = getIntent().getBooleanExtra("atws.selectcontract.quick_add_to_watchlist", false);
        // The Select button applies the current selections, session-only when the intent asked for
        // a quick watchlist add.
        showMoreControl = new ActionButton(getActivityRoot(),
                StringResources.getString(R.string.SELECT).toUpperCase(),
                new Runnable() {
                    @Override
                    public void run() {
                        applySelections(quickAddToWatchlist);
                    }
                }, null, null);
        findViewById(R.id.saveDiscardContainer).setBackground(null);

        // A row without details, such as the placeholder that updateContractList adds for an empty
        // result, is ignored. A plain tap applies the selection persistently; a quick select
        // applies it on a presenter copy.
        contractAdapter = new ContractListAdapter(new ContractListAdapter.SelectionListener() {
            @Override
            public void onSelected(AbstractContractCache.ContractLabel item) {
                if (item != null && item.getDetails() != null) {
                    controller.setSelectedContract(item);
                    applySelections(false);
                }
            }

            @Override
            public void onQuickSelected(AbstractContractCache.ContractLabel item) {
                if (item != null && item.getDetails() != null) {
                    controller.setSelectedContract(item);
                    applySelections(true);
                }
            }
        }, controller.isStrikeFilterEnabled());
        // Runs last because it needs contractListView, showMoreButton, showMoreSubPanel and
        // contractAdapter, all of which are assigned above.
        setupContractList();
    }

    /**
     * onValueSelected is called by setChoices when it falls back to a default and only writes the
     * presenter; refreshViews then loads quotes. onValueUpdated comes from a Spinner pick: it does
     * nothing when the value equals the presenter's current filter, otherwise it invalidates the
     * cache, stores the value and loads quotes.
     */
    private final ChangeListener divProtectListener = new ChangeListener() {
        @Override
        public void onValueSelected(Object value) {
            final ContractSelectPresenter controller = getSelectController();
            controller.invalidateCache();
            controller.setFilterDvdProtect(value.toString());
        }

        @Override
        public void onValueUpdated(Object value) {
            if (Logger.equal(value, getSelectController().getFilterDvdProtect())) {
                return;
            }
            onValueSelected(value);
            getSelectController().loadQuotes();
        }
    };

    /**
     * Same pattern as the dividend-protect listener, but storing a trading class first clears the
     * presenter's dividend-protect filter.
     */
    private final ChangeListener tradingClassListener = new ChangeListener() {
        @Override
        public void onValueSelected(Object value) {
            final ContractSelectPresenter controller = getSelectController();
            controller.clearDvdFilter();
            controller.setFilterTradingClass(value.toString());
        }

        @Override
        public void onValueUpdated(Object value) {
            if (Logger.equal(value, getSelectController().getFilterTradingClass())) {
                return;
            }
            onValueSelected(value);
            getSelectController().loadQuotes();
        }
    };

    /**
     * Clears the presenter's multiplier filter before storing the new one; a user pick equal to
     * the current multiplier is ignored.
     */
    private final ChangeListener multiplierListener = new ChangeListener() {
        @Override
        public void onValueSelected(Object value) {
            final ContractSelectPresenter controller = getSelectController();
            controller.clearMultiplierFilter();
            controller.setFilterMultiplier(value.toString());
        }

        @Override
        public void onValueUpdated(Object value) {
            if (Logger.equal(value, getSelectController().getFilterMultiplier())) {
                return;
            }
            onValueSelected(value);
            getSelectController().loadQuotes();
        }
    };

    /**
     * The issuer value becomes the presenter's contracts key. A user change reloads the contract
     * list rather than quotes, and the next refresh rebuilds the bond filter rows from it.
     */
    private final ChangeListener issuerListener = new ChangeListener() {
        @Override
        public void onValueSelected(Object value) {
            getSelectController().setContractsKey((BondFilteringCommand.FilterValue<String>) value);
        }

        @Override
        public void onValueUpdated(Object value) {
            if (Logger.equal(value, getSelectController().getContractsKey())) {
                return;
            }
            onValueSelected(value);
            getSelectController().loadContracts();
        }
    };

    /**
     * Both paths rebuild the whole filter state from every bond spinner; pushFilterState itself
     * skips the reload when nothing changed.
     */
    private final ChangeListener bondFilterListener = new ChangeListener() {
        @Override
        public void onValueSelected(Object value) {
            pushFilterState();
        }

        @Override
        public void onValueUpdated(Object value) {
            onValueSelected(value);
        }
    };

    /**
     * Turns on events for the rows suppressed in onCreateGuarded and then fills every row from the
     * presenter for the first time.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        tradingClassSpinner.enableEvents();
        divProtectSpinner.enableEvents();
        multiplierSpinner.enableEvents();
        if (exchangeSpinner != null) { exchangeSpinner.enableEvents(); }
        if (issuerSpinner != null) { issuerSpinner.enableEvents(); }
        refreshViews();
    }

    /**
     * Listeners for exchange, month, put/call, strike and listing exchange are attached on each
     * resume, replacing any earlier ones, after the subscription is marked active.
     */
    @Override protected void onResumeGuarded() {
        getSubscription().setActive(true);

        attachSpinnerListeners();
        super.onResumeGuarded();
    }

    @Override protected boolean isSelfManagedActivity() { return true; }

    /**
     * Dialog id 127 is prepared by the subscription; any other id goes to the superclass.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {
        if (id == 127) {
            getSubscription().prepareDialog(dialog);
        } else {
            super.onPrepareDialog(id, dialog, args);
        }
    }

    /**
     * Rebuilds every row from presenter state. It runs when the window is attached and on every
     * scheduleRefresh, so each step must be safe to repeat.
     */
    private void refreshViews() {
        final ContractSelectPresenter controller = getSelectController();
        if (exchangeSpinner != null) {
            exchangeSpinner.select(controller.getSymbol());
        }
        if (contractMonthSpinner != null) {
            contractMonthSpinner.select(controller.getExpiry());
        }
        if (putCallSpinner != null) {
            // Only a right equal to "Call" selects the first option; any other value, null
            // included, selects the second.
            putCallSpinner.select(Logger.equal(controller.getRight(), "Call") ? ContractSelectPresenter.CALL_PUT_OPTIONS[0] : ContractSelectPresenter.CALL_PUT_OPTIONS[1]);
        }
        // setChoices returns true when it fell back to a default and told the listener, which
        // changes a presenter filter without a reload. Each call sits left of || so it is never
        // skipped: for example true from dividend protect and false from multiplier still give
        // true, and loadQuotes runs once at the end.
        boolean needStrikesLoad = divProtectSpinner.setChoices(controller.getDvdOptions(), controller.getFilterDvdProtect());
        needStrikesLoad = multiplierSpinner.setChoices(controller.getMultiplierOptions(), controller.getFilterMultiplier()) || needStrikesLoad;
        needStrikesLoad = tradingClassSpinner.setChoices(controller.getClassOptions(), controller.getFilterTradingClass()) || needStrikesLoad;

        // While strikes are loading the row is emptied and disabled. When no strike is chosen but
        // strikes exist, the row is disabled and the presenter checks strikes for the current
        // symbol and expiry. Otherwise the row is listed and selected, and enabled only when a
        // strike is set.
        if (strikeSpinner != null) {
            if (!controller.isLoadingStrikes()) {
                final String strike = controller.getStrike();
                if (strike == null && !controller.isStrikesEmpty()) {
                    strikeSpinner.setEnabled(false);
                    controller.checkStrikes(controller.getSymbol(), controller.getExpiry());
                } else {
                    final List<String> contracts = controller.getContractsForSelection();
                    strikeSpinner.setItems(contracts);
                    strikeSpinner.select(strike);
                    strikeSpinner.notifyChanged();
                    strikeSpinner.setEnabled(strike != null);
                }
            } else {
                strikeSpinner.setItems(null);
                strikeSpinner.notifyChanged();
                strikeSpinner.setEnabled(false);
            }
        }

        // Read once and used both to preset bond filter values and as the payload of a contract
        // request below.
        final JSONObject json = controller.getContractsJson();
        // For a no-type contract, a refresh before contracts are ready only starts loading them; a
        // later refresh fills the issuer and bond filter rows.
        if (controller.isNoType()) {
            if (!controller.isContractsReady()) {
                controller.loadContracts();
            } else {
                if (issuerSpinner != null) {
                    issuerSpinner.setChoices(controller.getKeyOptions(), controller.getContractsKey());
                }
                // When no key has been chosen yet, the issuer spinner's current item becomes the
                // key.
                if (controller.getContractsKey() == null && issuerSpinner != null) {
                    controller.setContractsKey(issuerSpinner.getSelectedValue());
                }

                // Iterates over a copy of the presenter's list. For each group the preset value is
                // looked up in the current filter JSON, and an existing spinner receives new
                // choices with it. A new spinner is built only when the group has values.
                final List<BondFilteringCommand.FilterGroup> filters = new ArrayList<>(controller.getContractList());
                for (final BondFilteringCommand.FilterGroup filter : filters) {
                    final String key = filter.getColumnId();
                    final List<BondFilteringCommand.FilterValue<String>> values = filter.getValues();
                    final BondFilteringCommand.FilterValue<String> presetFilterValue = BondFilteringCommand.findFilterValue(filter.getColumnId(), json);
                    final TypeGroupSection.ValueList<BondFilteringCommand.FilterValue<String>> valueList = new TypeGroupSection.ValueList<>(values, presetFilterValue);
                    if (bondFilterSpinners.containsKey(key)) {
                        bondFilterSpinners.get(key).setChoices(valueList, valueList.getDefaultValue());
                    } else if (!Logger.isEmpty(values)) {
                        final ContractSpinner<BondFilteringCommand.FilterValue<String>> spinner = new SpinnerBuilder<BondFilteringCommand.FilterValue<String>>()
                                .createSpinner(filter.getDisplayText(), "BOND_FILTER", valueList, null, bondFilterListener, this);
                        bondFilterSpinners.put(key, spinner);
                    }
                }
                // Spinners whose column is absent from the current groups are hidden, not removed,
                // so they can be reused if the column returns.
                for (final String key : bondFilterSpinners.keySet()) {
                    boolean present = false;
                    for (final BondFilteringCommand.FilterGroup group : filters) {
                        if (Logger.equal(group.getColumnId(), key)) {
                            present = true;
                            break;
                        }
                    }
                    if (!present) {
                        bondFilterSpinners.get(key).hide();
                    }
                }

                // The switch row is built once. It is visible only for contracts from the server,
                // and its check state follows the presenter's truncated flag.
                addSwitchRow();
                if (switchRow != null) {
                    switchRow.setVisibility(controller.isContractsFromServer() ? View.VISIBLE : View.GONE);
                    ((CompoundButton) switchRow.findViewById(R.id.on_off)).setChecked(getSelectController().isContractsTruncated());
                }
            }
        }

        // With the strike filter on, the Select button is hidden and the list is used instead.
        // While anything is loading or the contracts are empty, the listing exchange row is
        // hidden. Once a contract is selected, the list is loaded or strikes are empty, the list
        // is drawn. Otherwise a request is submitted.
        if (controller.isStrikeFilterEnabled()) {
            showMoreControl.getView().setVisibility(View.GONE);
            if (controller.isLoadingStrikes() || controller.isLoadingContracts() || controller.isContractsEmpty()) {
                listingExchangeSpinner.hide();
            } else if (controller.getSelectedContract() != null || controller.isContractListLoaded() || controller.isStrikesEmpty()) {
                updateContractList(controller.getStrikeMap());
                listingExchangeSpinner.notifyChanged();
            } else {
                listingExchangeSpinner.hide();
                contractListSubPanel.setVisibility(View.GONE);
                // Request fields are the symbol as request id, then in order expiry, right,
                // strike, multiplier, trading class, dividend protect and the contracts key value,
                // with the filter JSON as payload.
                final ContractRequestBuilder builder = new ContractRequestBuilder().withKind(controller.getType());
                builder.withRequestId(controller.getSymbol())
                        .withOption1(controller.getExpiry())
                        .withOption2(controller.getRight())
                        .withOption3(controller.getStrike())
                        .withOption4(controller.getFilterMultiplier())
                        .withOption5(controller.getFilterTradingClass())
                        .withOption6(controller.getFilterDvdProtect())
                        .withOption7(controller.getContractsKey() != null ? controller.getContractsKey().getValue() : null)
                        .withPayload(json);
                controller.submit(builder);
                // The submitted request takes the place of this pass's quote load, so loadQuotes
                // is not called as well.
                needStrikesLoad = false;
            }
        } else {
            // Without the strike filter, the Select button applies the selection and the list
            // panel and listing exchange row stay hidden.
            showMoreControl.getView().setVisibility(View.VISIBLE);
            listingExchangeSpinner.hide();
            contractListSubPanel.setVisibility(View.GONE);
        }

        if (needStrikesLoad) {
            controller.loadQuotes();
        }

        // A non-empty raw response is shown as "1pt = " followed by the value; otherwise the label
        // is hidden.
        final String rawMultiplier = controller.getRawResponse();
        formattedMultiplier.setText(Logger.isNotEmpty(rawMultiplier) ? String.format("1pt = %s", rawMultiplier) : "");
        formattedMultiplier.setVisibility(Logger.isNotEmpty(rawMultiplier) ? View.VISIBLE : View.GONE);
    }

    /**
     * Exchange, month and put/call changes first reset the dependent filters and spinners, then
     * store the new value and reload strikes. A strike change clears the selected expiry so that
     * the listing exchange is chosen again. A listing exchange value is stored as the selected
     * expiry.
     */
    private void attachSpinnerListeners() {
        if (exchangeSpinner != null) {
            exchangeSpinner.setChangeListener(new ChangeListener() {
                @Override
                public void onValueSelected(Object value) {
                    resetSpinners();
                    getSelectController().setDefaultSymbol(value.toString());
                }

                @Override
                public void onValueUpdated(Object value) {
                    onValueSelected(value);
                    getSelectController().reloadStrikes();
                }
            });
        }
        if (contractMonthSpinner != null) {
            contractMonthSpinner.setChangeListener(new ChangeListener() {
                @Override
                public void onValueSelected(Object value) {
                    resetSpinners();
                    getSelectController().setDefaultExpiry(value.toString());
                }

                @Override
                public void onValueUpdated(Object value) {
                    onValueSelected(value);
                    getSelectController().reloadStrikes();
                }
            });
        }
        if (putCallSpinner != null) {
            putCallSpinner.setChangeListener(new ChangeListener() {
                @Override
                public void onValueSelected(Object value) {
                    resetSpinners();
                    NameValue choice = (NameValue) value;
                    getSelectController().setDefaultRight(choice.getName());
                }

                @Override
                public void onValueUpdated(Object value) {
                    onValueSelected(value);
                    getSelectController().reloadStrikes();
                }
            });
        }
        if (strikeSpinner != null) {
            strikeSpinner.setChangeListener(new ChangeListener() {
                @Override
                public void onValueSelected(Object value) {
                    getSelectController().setSelectedStrike(value.toString());
                    getSelectController().setSelectedExpiry(null);
                }

                @Override
                public void onValueUpdated(Object value) {
                    onValueSelected(value);
                    getSelectController().loadQuotes();
                }
            });
        }
        if (listingExchangeSpinner != null) {
            listingExchangeSpinner.setChangeListener(new ChangeListener() {
                @Override
                public void onValueSelected(Object value) {
                    getSelectController().setSelectedExpiry(value.toString());
                }

                @Override
                public void onValueUpdated(Object value) {
                    onValueSelected(value);
                    getSelectController().loadQuotes();
                }
            });
        }
    }

    /**
     * Collects the selected value of each bond spinner, in the order of the presenter's filter
     * groups. Groups without a spinner or without a selection are skipped. The truncated flag is
     * passed only for contracts from the server, otherwise null.
     */
    private void pushFilterState() {
        final List<BondFilteringCommand.FilterValue<String>> filters = new ArrayList<>();
        final ContractSelectPresenter controller = getSelectController();
        final List<BondFilteringCommand.FilterGroup> prevFilters = new ArrayList<>(controller.getContractList());
        for (final BondFilteringCommand.FilterGroup group : prevFilters) {
            final ContractSpinner<BondFilteringCommand.FilterValue<String>> spinner = bondFilterSpinners.get(group.getColumnId());
            final BondFilteringCommand.FilterValue<String> value = spinner != null ? spinner.getSelectedValue() : null;
            if (value != null) {
                filters.add(value);
            }
        }
        final JSONObject json = BondFilteringCommand.createFilterJson(controller.isContractsFromServer() ? controller.isContractsTruncated() : null, filters);
        final JSONObject prev = controller.getContractsJson();
        // only reload when the filter state actually changed
        if (!Logger.equal((json != null ? json.toString() : null), (prev != null ? prev.toString() : null))) {
            controller.setContractsJson(json);
            controller.loadQuotes();
        }
    }

    /**
     * Clears presenter filters and the visible selections of the three filter rows, so stale
     * class, dividend or multiplier values do not carry over to a new symbol, expiry or right.
     */
    private void resetSpinners() {
        getSelectController().resetFilters();
        if (tradingClassSpinner != null) { tradingClassSpinner.clearSelection(); }
        if (divProtectSpinner != null) { divProtectSpinner.clearSelection(); }
        if (multiplierSpinner != null) { multiplierSpinner.clearSelection(); }
    }

    /**
     * The title is the upper-cased wire name of the security type. When both primary and secondary
     * names exist, the header is the primary name and the secondary name is appended on the second
     * line. Otherwise that part is blank and the header falls back to the owner's company name, or
     * to an empty header with a warning for typed contracts.
     */
    private void updateHeader() {
        final SecType kind = SecType.fromCode(getSelectController().getContractDetails().getIdentifier());
        TextView title = (TextView) getTitleBar().getTitleView();
        title.setText(kind.getWireName().toUpperCase());
        String companyName = getSelectController().getOwner().getPrimaryName();
        String exchange = getSelectController().getOwner().getSecondaryName();
        String description = Logger.nullToEmpty(getSelectController().getOwner().getCompanyHeader());
        String headerText;

        if (companyName != null && exchange != null) {
            headerText = companyName;
        } else {
            exchange = new String();
            headerText = getSelectController().getOwner().getCompanyName();
            if (headerText == null) {
                if (!getSelectController().isNoType()) {
                    headerText = new String();
                    Logger.logWarning("There is no company name or exchange at Select Contract screen and also no companyHeader.");
                } else {
                    headerText = companyName; // fall back to the primary name
                }
            }
        }

        ((TextView) findViewById(R.id.companyNameExchange)).setText(headerText);

        final TextView derivativeView = (TextView) findViewById(R.id.derivative);
        // The second line is description, a space, then the exchange; the span runs from the end
        // of the description to the end. For example, a 3-character description and a 3-character
        // exchange give 7 characters, with characters 3 to 7 coloured and scaled to 0.8.
        if (Logger.isEmptyText(description) && Logger.isEmptyText(exchange)) {
            derivativeView.setVisibility(View.GONE);
        } else {
            final int exchangeColor = ViewUtils.resolveColor(this, R.attr.exchange_text);
            final ForegroundColorSpan exchangeColorSpan = new ForegroundColorSpan(exchangeColor);
            final RelativeSizeSpan exchangeSizeSpan = new RelativeSizeSpan(0.8f);
            final String text = description + " " + exchange;
            final SpannableString exchangeText = new SpannableString(text);
            exchangeText.setSpan(exchangeColorSpan, description.length(), exchangeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            exchangeText.setSpan(exchangeSizeSpan, description.length(), exchangeText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            derivativeView.setText(exchangeText);
            derivativeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Built on first need and inserted just before the contract list panel. Toggling the switch
     * stores the truncated flag and pushes the filter state, which reloads quotes only if the
     * filter JSON changed.
     */
    private void addSwitchRow() {
        if (switchRow == null) {
            final View selectionHolder = findViewById(R.id.choiceHolderLinearLayout);
            final int idx = expirationIndex(selectionHolder);
            switchRow = LayoutInflater.from(this).inflate(R.layout.contract_select_switch_row, null);
            ((ViewGroup) selectionHolder).addView(switchRow, idx);
            final CompoundButton on_off = (CompoundButton) switchRow.findViewById(R.id.on_off);
            final TextView labelText = ((TextView) switchRow.findViewById(R.id.on_off_label));
            labelText.setText(R.string.INCLUDE_NONE_TRADABLE);
            on_off.setChecked(getSelectController().isContractsTruncated());
            on_off.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    getSelectController().setContractsTruncated(isChecked);
                    pushFilterState();
                }
            });
        }
    }

    /**
     * The position of the contract list panel in the holder; inserting at this index places a row
     * directly above the panel.
     */
    private int expirationIndex(View selectionHolder) {
        return ((ViewGroup) selectionHolder).indexOfChild(findViewById(R.id.contractListSubPanel));
    }

    /**
     * Show-more expands the adapter. The observer shows the show-more panel only while the adapter
     * has items. Types other than futures start expanded; futures start collapsed.
     */
    private void setupContractList() {
        final LinearLayoutManager lm = new LinearLayoutManager(this);
        lm.setSmoothScrollbarEnabled(true);
        contractListView.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
        contractListView.setLayoutManager(lm);
        contractListView.setAdapter(contractAdapter);
        contractListView.setNestedScrollingEnabled(false);
        contractListView.setHasFixedSize(true);
        showMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                contractAdapter.showMore();
            }
        });
        // Decided once here from the presenter's type code; the later choice between expanded and
        // collapsed depends only on this.
        final boolean isFuture = SecType.FUTURE.matchesCode(getSelectController().getType().getCode());
        contractAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                showMoreSubPanel.setVisibility(contractAdapter.isEmpty() ? View.GONE : View.VISIBLE);
            }
        });
        if (!isFuture) {
            contractAdapter.showMore();
        }
    }

    /**
     * Entry point for presenter callbacks. It posts refreshViews to the UI thread, so it can be
     * called from any thread.
     */
    public void scheduleRefresh() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() { refreshViews(); }
        });
    }

    /**
     * Collects the map's keys in Hashtable enumeration order; a null map gives an empty list.
     */
    private ObjectList keysToList(Hashtable<String, ObjectList> data) {
        final ObjectList result = new ObjectList();
        if (data != null) {
            final Enumeration<String> keys = data.keys();
            while (keys.hasMoreElements()) {
                result.add(keys.nextElement());
            }
        }
        return result;
    }

    /**
     * The listing spinner lists the map keys and selects the presenter's selected expiry, and the
     * list shows that key's contracts. An empty result becomes one placeholder label with the
     * count hidden. The count appears only for more than one item: 3 items show the RESULTS
     * caption with 3, while 1 item hides it.
     */
    private void updateContractList(Hashtable<String, ObjectList> contractMap) {
        final ObjectList keys = keysToList(contractMap);
        listingExchangeSpinner.setItems(keys);
        listingExchangeSpinner.select(getSelectController().getSelectedExpiry());
        List<AbstractContractCache.ContractLabel> items;
        if (keys != null && !keys.isEmpty() && getSelectController().getSelectedExpiry() != null) {
            items = contractMap.get(getSelectController().getSelectedExpiry());
        } else {
            items = new ObjectList();
        }
        if (Logger.isEmpty(items)) {
            items = new ArrayList<>();
            items.add(new AbstractContractCache.ContractLabel(null));
            resultsQtyCaption.setVisibility(View.GONE);
        } else {
            int size = items.size();
            resultsQtyCaption.setVisibility(size > 1 ? View.VISIBLE : View.GONE);
            resultsQtyCaption.setText(StringResources.getString(R.string.RESULTS, size));
        }
        contractAdapter.setItems(items);
        if (keys.size() > 1) {
            listingExchangeSpinner.show2(); // only show this combobox if there is more than one item in it
        } else {
            listingExchangeSpinner.hide();
        }
        contractListSubPanel.setVisibility(View.VISIBLE);
    }

    /**
     * Marks the activity as picked before fetching. For a session-only add, it works on a
     * presenter copy so the setters do not change the shared presenter. Each value is copied only
     * when its row exists, or for the month also when the contract is a wildcard. The subject
     * comes from the adapter's selected row.
     */
    private void applySelections(boolean onlyInSession) {
        picked = true;
        ContractSelectPresenter copy = getSelectController();
        if (onlyInSession) {
            copy = copy.copy();
        }
        if (exchangeSpinner != null) {
            copy.setPrimaryName(copy.getSymbol());
        }
        if (contractMonthSpinner != null || copy.getContractDetails().isWildcard()) {
            copy.setSecondaryName(copy.getExpiry());
        }
        if (putCallSpinner != null) {
            copy.setHint(copy.getRight());
        }
        if (strikeSpinner != null) {
            copy.setExtra(copy.getStrike());
        }
        if (contractListView != null && contractAdapter.getSelectedItem() != null) {
            copy.setSubject(contractAdapter.getSelectedItem().getDetails());
        }
        copy.fetchContract(onlyInSession);
    }

    /**
     * Adapter state is restored after the superclass restore and saved before the superclass save;
     * both are skipped if the adapter was never created.
     */
    @Override protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (contractAdapter != null) { contractAdapter.restoreState(savedInstanceState); }
    }

    @Override protected void onSaveInstanceStateGuarded(Bundle outputState) {
        if (contractAdapter != null) { contractAdapter.saveState(outputState); }
        super.onSaveInstanceStateGuarded(outputState);
    }

    /**
     * A contract handed on without a pick here is the only one: nothing is left here to pick.
     */
    @Override
    void onContractSelected(ContractSelectedParcelable contract) {
        super.onContractSelected(contract);
        if (!picked) {
            finish();
        }
    }

    /**
     * Shows the message as a short snackbar anchored to the coordinator layout.
     */
    @Override
    void showMessage(String message) {
        Snackbar.make(findViewById(R.id.coordinator_layout), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Dialog id 127 is built by the subscription; other ids fall through to the superclass.
     */
    @Override protected Dialog onCreateDialog(int dialogId) {
        if (dialogId == 127) {
            return getSubscription().createDialog(this);
        } else {
            return super.onCreateDialog(dialogId);
        }
    }

    /**
     * Builds one labelled row, inserted just above the contract list panel. With null or empty
     * choices the row is inserted but hidden and null is returned. Otherwise the spinner starts on
     * the explicit default, or on the list's own default when none is given.
     */
    private static class SpinnerBuilder<T> {
        private ContractSpinner<T> createSpinner(String labelValue, String id, TypeGroupSection.ValueList<T> choices, T defaultChoice, ChangeListener changeListener, Activity activityHolder) {
            final View selectionHolder = activityHolder.findViewById(R.id.choiceHolderLinearLayout);
            final int idx = expirationIndex((ViewGroup) selectionHolder, activityHolder);
            final View row = LayoutInflater.from(activityHolder).inflate(R.layout.contract_select_simple_row, null);
            ((ViewGroup) selectionHolder).addView(row, idx);
            ContractSpinner<T> spinner = null;
            if (choices == null || Logger.isEmpty(choices.getValues())) {
                row.setVisibility(View.GONE);
            } else {
                final TextView labelTextView = (TextView) row.findViewById(R.id.SpinnerLabel);
                labelTextView.setText(labelValue);
                spinner = new ContractSpinner<>(R.id.SpinnerValue, row, new ArrayList<T>(choices.getValues()),
                        defaultChoice == null ? choices.getDefaultValue() : defaultChoice);
                ViewUtils.setContentDescriptions(spinner.spinner, labelValue, id);
                spinner.setChangeListener(changeListener);
                spinner.show2();
            }
            return spinner;
        }

        /**
         * Same index lookup as the activity's expirationIndex, but it takes the activity as a
         * parameter because this class is static.
         */
        private int expirationIndex(ViewGroup selectionHolder, Activity activityHolder) {
            return selectionHolder.indexOfChild(activityHolder.findViewById(R.id.contractListSubPanel));
        }
    }

    /**
     * Wraps a Spinner and ArrayAdapter. The listener starts as NO_OP, so it is never null.
     * selectedValue holds the last value taken from the Spinner and is used to drop repeated
     * events.
     */
    private static class ContractSpinner<T> {
        private final View container;
        private Spinner spinner;
        private ArrayAdapter<T> adapter;
        private T selectedValue;
        private ChangeListener listener = ChangeListener.NO_OP;
        private boolean eventsEnabled = true;

        public ContractSpinner(int id, View container, List<T> values, T defaultValue) {
            this.container = container;
            spinner = (Spinner) this.container.findViewById(id);
            adapter = new ArrayAdapter<>(this.container.getContext(), android.R.layout.simple_spinner_item, values);
            adapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // The default is applied only when it is present in the adapter; otherwise the Spinner
            // keeps its own first position.
            if (defaultValue != null && adapter.getPosition(defaultValue) >= 0) {
                spinner.setSelection(adapter.getPosition(defaultValue));
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    if (eventsEnabled) {
                        final Object eventValue = parent.getItemAtPosition(position);
                        // Values are compared by toString, so an event for the already recorded
                        // value is dropped. While selectedValue is null, any event passes through
                        // to onValueUpdated.
                        if (selectedValue != null && selectedValue.toString().equals(eventValue.toString())) {
                            return;
                        }
                        selectedValue = (T) eventValue;
                        listener.onValueUpdated(eventValue);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {}
            });
        }

        private void suppressEvents() {
            eventsEnabled = false;
        }

        private void enableEvents() {
            eventsEnabled = true;
        }

        public void setChangeListener(ChangeListener l) { listener = l; }

        public void show2() {
            container.setVisibility(View.VISIBLE);
        }

        public void hide() {
            container.setVisibility(View.GONE);
        }

        /**
         * A null value leaves the selection unchanged. A value absent from the adapter clears
         * selectedValue, so the next Spinner event is forwarded.
         */
        public void select(T value) {
            if (value != null) {
                int position = adapter.getPosition(value);
                selectedValue = position < 0 ? null : value;
                spinner.setSelection(position);
            }
        }

        /**
         * Reads the Spinner's current item directly, not selectedValue.
         */
        private T getSelectedValue() { return (T) spinner.getSelectedItem(); }

        /**
         * Null or empty choices empty and hide the row and return false. Otherwise events are
         * suppressed and the items replaced. A given default that differs from the current item is
         * selected silently. A current item that is null or no longer listed is replaced by the
         * list default or the first value, passed to onValueSelected, and true is returned. For
         * example, choices A and B with no default and nothing selected select A and return true.
         */
        public boolean setChoices(TypeGroupSection.ValueList<T> choices, T defaultValue) {
            boolean result = false;
            if (choices == null || Logger.isEmpty(choices.getValues())) {
                adapter.setNotifyOnChange(false);
                adapter.clear();
                clearSelection();
                adapter.notifyDataSetChanged();
                hide();
            } else {
                suppressEvents();
                show2();
                adapter.setNotifyOnChange(false);
                adapter.clear();
                adapter.addAll(choices.getValues());
                adapter.notifyDataSetChanged();
                T current = (T) spinner.getSelectedItem();
                if (defaultValue != null && !Logger.equal(defaultValue, current)) {
                    final int selectedPosition = adapter.getPosition(defaultValue);
                    spinner.setSelection(selectedPosition);
                } else if (current == null || adapter.getPosition(current) < 0) {
                    T defaultChoice;
                    if (choices.getDefaultValue() != null) {
                        defaultChoice = choices.getDefaultValue();
                    } else {
                        defaultChoice = choices.getValues().get(0);
                    }
                    final int defaultPosition = adapter.getPosition(defaultChoice);
                    spinner.setSelection(defaultPosition);
                    listener.onValueSelected(defaultChoice);
                    result = true;
                }
                // re-enable events once the spinner has applied the new selection
                spinner.postDelayed(new Runnable() {
                    @Override
                    public void run() { enableEvents(); }
                }, 100);
            }
            return result;
        }

        /**
         * Also clears selectedValue, so the next Spinner event is forwarded even if it repeats the
         * old value.
         */
        private void clearSelection() {
            spinner.setSelection(-1);
            selectedValue = null;
        }

        /**
         * The adapter is not notified here; callers follow with notifyChanged. The first item
         * becomes selectedValue; a null or empty list only empties the adapter and leaves
         * selectedValue as it was.
         */
        public void setItems(List<T> items) {
            adapter.setNotifyOnChange(false);
            adapter.clear();
            if (items != null) {
                for (int i = 0; i < items.size(); i++) {
                    if (i == 0) {
                        selectedValue = items.get(i);
                    }
                    adapter.add(items.get(i));
                }
            }
        }

        public void notifyChanged() {
            adapter.notifyDataSetChanged();
        }

        public void setEnabled(boolean what) {
            spinner.setEnabled(what);
        }
    }

    /**
     * onValueSelected is called only by setChoices when it falls back to a default; onValueUpdated
     * is called for events from the Spinner while events are enabled. NO_OP is the starting
     * listener of every ContractSpinner.
     */
    private interface ChangeListener {
        void onValueSelected(Object value);
        void onValueUpdated(Object value);

        ChangeListener NO_OP = new ChangeListener() {
            @Override
            public void onValueSelected(Object value) {}

            @Override
            public void onValueUpdated(Object value) {}
        };
    }
}
