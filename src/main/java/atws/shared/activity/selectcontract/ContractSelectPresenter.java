/*
 * Holds the state for picking a contract: it resolves the current symbol, expiry, right and strike
 * from the base class or from defaults, loads strikes and contract groups through the base class,
 * and caches both in the inherited map. Strike loading runs checkStrikes, then onStrikes or
 * onStrikesError, then applyStrikeData; contract loading runs loadQuotes, then submit, then
 * onMassResult or onMassError, then applyStrikeResult, and a cache hit skips the server step.
 * loadContracts queries filter groups separately through Control and applies them in a Runnable
 * posted through AppState.post. A countdown timer guarded by lock covers pending strike, contract
 * and filter loads, and most state changes end in listener.onDataChanged.
 */
package atws.shared.activity.selectcontract;

import app.parse.NameValue;

import utils.CountdownTimer;
import utils.Logger;
import utils.MessageBuilder;
import utils.ObjectList;

import atws.shared.AppResources;
import atws.shared.app.AppState;
import atws.shared.i18n.Localizer;

import contract.BondFilteringCommand;
import contract.BondFilteringCommand.FilterCallback;
import contract.BondFilteringCommand.FilterGroup;
import contract.BondFilteringCommand.FilterValue;
import contract.ComboGroup;
import contract.ContractDescription;
import contract.ContractDetails;
import contract.ContractFilterRequest;
import contract.ContractList;
import contract.ContractRequestBuilder;
import contract.SecType;
import contract.TypeGroupSection;
import contract.TypeGroupSection.ValueList;

import account2.Control;

import model.quote.QuoteItem;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * MVP presenter for contract selection.
 *
 * Handles symbol, month, strike, filter and result loading state, while
 * delegating user-visible changes to a {@link ContractSelectionListener}.
 */
public class ContractSelectPresenter extends AbstractContractCache {
	/**
	 * Value and label pairs for the two rights; the value "Call" is the text the getRight
	 * comparisons below test against.
	 */
	public static final NameValue[] CALL_PUT_OPTIONS = new NameValue[] {
			new NameValue("Call", Localizer.getString(AppResources.StringRes.CALL)),
			new NameValue("Put", Localizer.getString(AppResources.StringRes.PUT))
	};

	/**
	 * Expiry-cache key used when all five filter parts are null, since joinKey then returns an
	 * empty key.
	 */
	private static final String EMPTY_FILTER_KEY = joinKey("NO_RIGHT", "NO_STRIKE", "NO_DVD_PROTECT", "NO_CLASS", "NO_MULTIPLIER");
	private final ContractSelectionListener listener;

	private String defaultSymbol;
	private String defaultExpiry;
	private String defaultRight;
	private String selectedExpiry;
	private String selectedStrike;

	private String filterMultiplier;
	private ValueList<String> multiplierOptions;

	private String filterClass;
	private ValueList<String> classOptions;

	private String filterDvdProtect;
	private ValueList<String> dvdOptions;

	/**
	 * Text for the current load state, the last error or the timeout; set when a load starts, on
	 * errors and when the timer fires.
	 */
	private String statusMessage;
	private boolean loadingStrikes;
	private boolean loadingContracts;
	private boolean contractsEmpty;
	private boolean strikesEmpty;

	/**
	 * Chosen contract label; getSelectedContract hides it while contracts load.
	 */
	private ContractLabel selectedDetails;
	private String rawResponse;

	// Status/flags for contract fetching & filters
	private boolean contractsFetching;
	private boolean symbolOnly;

	// Contracts pulled from server
	private final List<FilterGroup> contractList = new ArrayList<>();
	private boolean contractsFromServer;
	private boolean contractsTruncated;
	private FilterValue<String> contractsKey;
	private ValueList<FilterValue<String>> keyOptions;
	private JSONObject contractsJson;

	/**
	 * Guards loadTimer between cancelTimer and the timer's own callback.
	 */
	private Object lock = new Object(); // timer lock
	private CountdownTimer loadTimer;

	/**
	 * Atomic because the filter query's callbacks set it; false while a loadContracts query is
	 * pending, true once it returns groups or an error.
	 */
	private final AtomicBoolean contractsReady = new AtomicBoolean(false);

	public ContractSelectPresenter(ContractSelectionListener listener) {
		this.listener = listener;
	}

	public boolean isLoadingStrikes() {
		return loadingStrikes;
	}

	public boolean isLoadingContracts() {
		return loadingContracts;
	}

	public boolean isContractsFetching() {
		return contractsFetching;
	}

	public boolean isStrikesEmpty() {
		return strikesEmpty;
	}

	public boolean isContractsEmpty() {
		return contractsEmpty;
	}

	public String getSymbol() {
		// Base-class names win; the defaults from the setters or reset2 apply only while those are
		// null, and getExpiry and getRight below follow the same rule.
		return getPrimaryName() != null ? getPrimaryName() : defaultSymbol;
	}

	public String getExpiry() {
		return getSecondaryName() != null ? getSecondaryName() : defaultExpiry;
	}

	public String getRight() {
		return getHint() != null ? getHint() : defaultRight;
	}

	public String getStrike() {
		// Null while strikes load, so filter keys and the staleness check built from it see no
		// strike until applyStrikeData finishes.
		return loadingStrikes ? null : (getExtra() != null ? getExtra() : selectedStrike);
	}

	public String getSelectedExpiry() {
		return selectedExpiry;
	}

	public ContractLabel getSelectedContract() {
		return loadingContracts ? null : selectedDetails;
	}

	public boolean isSymbolOnly() {
		return symbolOnly;
	}

	public String getFilterMultiplier() {
		return filterMultiplier;
	}

	public String getFilterTradingClass() {
		return filterClass;
	}

	public String getFilterDvdProtect() {
		return filterDvdProtect;
	}

	public ValueList<String> getClassOptions() {
		return classOptions;
	}

	public ValueList<String> getMultiplierOptions() {
		return multiplierOptions;
	}

	public ValueList<String> getDvdOptions() {
		return dvdOptions;
	}

	public String getRawResponse() {
		return rawResponse;
	}

	public List<FilterGroup> getContractList() {
		return contractList;
	}

	public boolean isContractsFromServer() {
		return contractsFromServer;
	}

	public FilterValue<String> getContractsKey() {
		return contractsKey;
	}

	public ValueList<FilterValue<String>> getKeyOptions() {
		return keyOptions;
	}

	public boolean isContractsTruncated() {
		return contractsTruncated;
	}

	public JSONObject getContractsJson() {
		return contractsJson;
	}

	public boolean isContractsReady() {
		return contractsReady.get();
	}

	public boolean isStrikeFilterEnabled() {
		return !symbolOnly;
	}

	public void setDefaultSymbol(String defaultSymbol) {
		this.defaultSymbol = defaultSymbol;
	}

	public void setDefaultExpiry(String defaultExpiry) {
		this.defaultExpiry = defaultExpiry;
	}

	public void setDefaultRight(String defaultRight) {
		this.defaultRight = defaultRight;
	}

	public void setSelectedStrike(String selectedStrike) {
		this.selectedStrike = selectedStrike;
	}

	public void setSelectedContract(ContractLabel selectedDetails) {
		this.selectedDetails = selectedDetails;
	}

	public void setSelectedExpiry(String selectedExpiry) {
		this.selectedExpiry = selectedExpiry;
	}

	public void setSymbolOnly(boolean symbolOnly) {
		this.symbolOnly = symbolOnly;
	}

	public void setFilterMultiplier(String filterMultiplier) {
		this.filterMultiplier = filterMultiplier;
	}

	public void setFilterTradingClass(String filterClass) {
		this.filterClass = filterClass;
	}

	public void setFilterDvdProtect(String filterDvdProtect) {
		this.filterDvdProtect = filterDvdProtect;
	}

	public void setContractsTruncated(boolean contractsTruncated) {
		this.contractsTruncated = contractsTruncated;
	}

	public void setContractsKey(FilterValue<String> contractsKey) {
		this.contractsKey = contractsKey;
	}

	public void setContractsJson(JSONObject contractsJson) {
		this.contractsJson = contractsJson;
	}

	/**
	 * Returns the cached strikes for the current right.
	 */
	public ObjectList getContractsForSelection() {
		CacheEntry entry = getCacheEntry(new ContractRequestBuilder()
				.withRequestId(getSymbol())
				.withOption1(getExpiry())
				.withKind(getType()));
		// An empty list, not null, when no entry is cached for the current symbol and expiry.
		ObjectList result = new ObjectList();
		if (entry != null) {
			result = Logger.areEqual(getRight(), "Call") ? entry.getPuts() : entry.getCalls();
		}
		return result;
	}

	/**
	 * True when contract groups are cached for the current symbol, expiry and filters.
	 */
	public boolean isContractListLoaded() {
		Hashtable<String, ObjectList> strikes = getStrikeMap();
		return strikes != null && !strikes.isEmpty();
	}

	/**
	 * Returns the cached contract groups for the current symbol, expiry and filters.
	 */
	public Hashtable<String, ObjectList> getStrikeMap() {
		// Returns an empty table when no entry is cached, but null when an entry exists without
		// groups for this filter key; isContractListLoaded treats both as not loaded.
		Hashtable<String, ObjectList> strikes = new Hashtable<>();
		CacheEntry entry = getCacheEntry(new ContractRequestBuilder()
				.withRequestId(getSymbol())
				.withOption1(getExpiry())
				.withKind(getType()));
		if (entry != null) {
			// Same part order as options 2 to 6 in loadQuotes and the key built in submit, so this
			// lookup finds what onMassResult stored.
			String filterKey = joinKey(getRight(), getStrike(), getFilterMultiplier(), getFilterTradingClass(), getFilterDvdProtect());
			strikes = entry.getExpiryCache(Logger.isEmpty(filterKey) ? EMPTY_FILTER_KEY : filterKey);
		}
		return strikes;
	}

	/**
	 * Passes a loaded contract list to the listener.
	 */
	@Override
	protected void onCommandOk(String key, ContractList details) {
		listener.onContractsLoaded(key, details.getItems());
	}

	@Override
	protected void onCommandFail(String key, String errorMessage) {
		// A failure is reported as a symbol change carrying the user message from buildSuffix.
		listener.onSymbolChanged(key, buildSuffix(errorMessage));
	}

	@Override
	protected void onRetry(boolean error) {
		// The base class's error flag is forwarded as the listener's loading flag.
		listener.setLoading(error);
	}

	@Override
	protected void onNotice(String message) {
		listener.onMessage(message);
	}

	/**
	 * Finishes a quote-detail request and reports the selected contract.
	 */
	@Override
	protected void onFetched() {
		// Uses the base class's subject and response; createParcelable reads fields of the
		// response, so it must not be null here.
		ContractDescription subject = getSubject();
		contract.ContractDetails response = getResponse();
		listener.onContractSelected(createParcelable(subject, response));
	}

	/**
	 * Reports a single loaded contract as a quote item and clears the request state.
	 */
	@Override
	protected void onContract(contract.ContractDetails details) {
		ContractSelectedParcelable parcelable = createParcelable(getSubject(), details);
		List<QuoteItem> data = new ArrayList<>();
		data.add(parcelable.getQuoteItem());
		listener.onQuotesSelected(data);
		// Clearing the base-class names makes getSymbol, getExpiry, getRight and getStrike fall
		// back to the defaults and selectedStrike.
		setSecondaryName(null);
		setPrimaryName(null);
		setHint(null);
		setExtra(null);
		setSubject((ContractDescription) null);
	}

	private ContractSelectedParcelable createParcelable(ContractDescription subject, contract.ContractDetails response) {
		String label = null;
		// The group name comes from the subject when there is one, else from the response; the
		// titles and the sec-type code follow the same subject-first rule.
		if (subject != null) {
			label = subject.getGroupName();
		} else {
			label = response.getGroupName();
		}
		String secType = response.getSecType();
		String exchange = response.getExchange();
		String money = getContractDetails().getSecType();
		String secName = subject == null ? response.getTitle() : subject.getTitle();
		String secName2 = subject == null ? null : subject.getSubtitle();
		String conid = response.getConid();
		String multiplier = subject == null ? secType : subject.getSecType().getCode();

		return new ContractSelectedParcelable(
				getDisplayKey(),
				secType,
				exchange,
				money,
				conid,
				multiplier,
				secName,
				secName2,
				label);
	}

	@Override
	protected boolean shouldRefresh() {
		// Also refreshes when any of the three filter option lists loaded by onMassResult holds
		// values.
		return super.shouldRefresh()
				|| (dvdOptions != null && !Logger.isNullOrEmpty(dvdOptions.getValues()))
				|| (classOptions != null && !Logger.isNullOrEmpty(classOptions.getValues()))
				|| (multiplierOptions != null && !Logger.isNullOrEmpty(multiplierOptions.getValues()));
	}

	@Override
	public void reset() {
		// Keeps the cache, selection and filter values; only the option lists, defaults and the
		// contract key, JSON and list are dropped.
		super.reset();
		dvdOptions = null;
		classOptions = null;
		multiplierOptions = null;
		defaultExpiry = null;
		defaultRight = null;
		defaultSymbol = null;
		contractsKey = null;
		contractsJson = null;
		contractsTruncated = false;
		contractList.clear();
	}

	@Override
	public void fetchContract(boolean forceRefresh) {
		// A forced refresh skips the loading notice.
		if (!forceRefresh) {
			listener.onLoadingStarted();
		}
		super.fetchContract(forceRefresh);
	}

	@Override
	protected void onError(String message) {
		// Shows the localized prefix plus the message as a notice, then tells the listener.
		onNotice(MessageBuilder.concat(Localizer.getString(AppResources.StringRes.QUOTES_MSG_5), message));
		listener.onError();
	}

	public void reloadStrikes() {
		// Selection is cleared first so the reload picks a new expiry and contract.
		selectedDetails = null;
		selectedExpiry = null;
		setSubject((ContractDescription) null);
		// With canAutoRetry strikes are reloaded; otherwise contract groups are requested
		// directly.
		if (canAutoRetry()) {
			checkStrikes(getSymbol(), getExpiry());
		} else {
			loadQuotes();
		}
	}

	/**
	 * Loads cached or fresh strike data for the current symbol and expiry.
	 */
	@Override
	public void checkStrikes(String symbol, String expiry) {
		// Both empty flags are reset before any result so an earlier empty state does not show
		// during the load.
		strikesEmpty = false;
		contractsEmpty = false;
		CacheEntry entry = getCacheEntry(new ContractRequestBuilder()
				.withRequestId(symbol)
				.withOption1(expiry)
				.withKind(getType()));
		// A cache hit applies the stored lists at once, without the timer or the loading flag.
		if (entry != null) {
			applyStrikeData(symbol, expiry, entry.getPuts(), entry.getCalls());
		} else {
			// Set before the base call, so if the response arrives during that call the reset done
			// by applyStrikeData is not overwritten afterwards.
			startTimer();
			loadingStrikes = true;
			statusMessage = Localizer.getString(AppResources.StringRes.LOADING_STRIKES);
			listener.onDataChanged();
			super.checkStrikes(symbol, expiry);
		}
	}

	@Override
	protected void onStrikes(final String symbol, final String expiry, ObjectList puts, ObjectList calls) {
		// The size check runs before the put, so a just-cleared map still receives this entry.
		isSpecialType();
		putCacheEntry(symbol, expiry, new CacheEntry(calls, puts));
		applyStrikeData(symbol, expiry, puts, calls);
	}

	/**
	 * Contract loading is allowed only without a type, when a key is set or no text was entered.
	 */
	@Override
	protected boolean checkEligibility() {
		// False whenever a type is set; with no type, true when a contracts key is set or no text
		// was entered.
		boolean prefilled = false;
		if (isNoType()) {
			boolean noText = Logger.isEmpty(getText());
			prefilled = !Logger.isEmptyValue(contractsKey) || noText;
		}
		return prefilled;
	}

	@Override
	protected void initialize(ComboGroup comboGroup, ContractFilterRequest request, boolean forceRefresh, boolean allowNoResult) {
		super.initialize(comboGroup, request, forceRefresh, allowNoResult);

		List<FilterValue<String>> filterValueList = request.getIssuerList();
		// The first issuer becomes both the current key and the default of keyOptions; a null or
		// empty list leaves them as they were.
		if (!Logger.isNullOrEmpty(filterValueList)) {
			contractsKey = filterValueList.get(0);
			keyOptions = new ValueList<>(filterValueList, contractsKey);
		}
	}

	private void applyStrikeData(String symbol, String expiry, ObjectList puts, ObjectList calls) {
		// Results for a symbol or expiry that is no longer current are ignored, leaving the
		// loading state to the newer request.
		if (Logger.areEqual(symbol, getSymbol()) && Logger.areEqual(expiry, getExpiry())) {
			cancelTimer();
			loadingStrikes = false;
			strikesEmpty = false;

			ObjectList strikes = Logger.areEqual(getRight(), "Call") ? puts : calls;
			// A selected strike still in the list is kept; otherwise the middle one is taken: 5
			// strikes give index (5-1)/2 = 2, 4 strikes give index 1.
			if (strikes == null || !strikes.contains(selectedStrike)) {
				int index = strikes == null || strikes.isEmpty() ? -1 : (strikes.size() - 1) / 2;
				if (index >= 0) {
					selectedStrike = (String) strikes.get(index);
					statusMessage = null;
				} else {
					// A missing or empty list marks strikes empty and shows the empty-list
					// message.
					strikesEmpty = true;
					selectedStrike = null;
					statusMessage = Localizer.getString(AppResources.StringRes.STRIKE_LIST_EMPTY);
				}
			}
			listener.onDataChanged();
		}
	}

	@Override
	protected void onStrikesError(String error) {
		// Clears the strike and loading state and shows the error both as status and as a notice.
		cancelTimer();
		selectedStrike = null;
		strikesEmpty = true;
		loadingStrikes = false;
		statusMessage = error;
		onNotice(error);
		listener.onDataChanged();
	}

	/**
	 * Requests the contract filters for the current key and refreshes the view
	 * when they arrive.
	 */
	public void loadContracts() {
		// One filter query at a time; a call while one is running does nothing.
		if (contractsFetching) return;
		if (contractsKey != null) {
			contractsEmpty = false;
			contractsJson = null;
			selectedDetails = null;
			// Cleared here and set again in both callbacks, so isContractsReady is false only
			// while the query is pending.
			contractsReady.set(false);

			startTimer();
			contractsFetching = true;
			statusMessage = Localizer.getString(AppResources.StringRes.LOADING_CONTRACTS);
			listener.onDataChanged();
			Control.getInstance().runQuery(contractsKey.getValue(),
					new FilterCallback() {
						@Override
						public void onFilters(final List<FilterGroup> groups, final boolean fromServer) {
							// The timer is cancelled on the callback's thread; the state changes
							// run later through AppState.post.
							cancelTimer();
							AppState.post(new Runnable() {
								@Override
								public void run() {
									contractsReady.set(true);
									contractsFetching = false;
									contractsFromServer = fromServer;
									// Reset to false before createFilterJson, so the JSON built
									// here always carries false.
									contractsTruncated = false;
									contractsJson = null;

									List<FilterValue<String>> values = BondFilteringCommand.extractCurrencyValues(groups);
									// JSON is built for server results, or for other results that
									// carry currency values.
									if (contractsFromServer || !Logger.isNullOrEmpty(values)) {
										contractsJson = BondFilteringCommand.createFilterJson(contractsTruncated, values);
									}

									// Refilled in place because getContractList and copies read
									// this same list object.
									contractList.clear();
									contractList.addAll(groups);
									listener.onDataChanged();
								}
							});
						}

						@Override
						public void onError(final String message) {
							cancelTimer();
							AppState.post(new Runnable() {
								@Override
								public void run() {
									contractsReady.set(true);
									contractsFetching = false;
									ContractSelectPresenter.this.onError(message);
								}
							});
						}
					}
			);
		} else {
			// Without a key no query is sent and the failure goes through onError.
			onError(Localizer.getString(AppResources.StringRes.LOADING_DATA_FAILED));
		}
	}

	public void resetFilters() {
		// Only when some filter options were loaded: the cached entry for the symbol and expiry is
		// removed, so the next submit loads again.
		if (classOptions != null || multiplierOptions != null || dvdOptions != null) {
			removeCacheEntry(getSymbol(), getExpiry());
			classOptions = multiplierOptions = dvdOptions = null;
			filterClass = filterMultiplier = filterDvdProtect = null;
		}
	}

	public void clearDvdFilter() {
		dvdOptions = null;
		filterDvdProtect = null;
	}

	public void clearMultiplierFilter() {
		multiplierOptions = null;
		filterMultiplier = null;
	}

	/**
	 * Drops cached filter results for futures and clears the filter options.
	 */
	public void invalidateCache() {
		// Only futures drop a cached group, keyed by the multiplier filter alone since joinKey
		// skips the null parts, e.g. multiplier "50" gives the key "50".
		if (Logger.matches(getContractDetails().getSecType(), SecType.FUTURE.getCode())) {
			CacheEntry entry = getCacheEntry(new ContractRequestBuilder()
					.withRequestId(getSymbol())
					.withOption1(getExpiry())
					.withKind(getType()));
			if (entry != null) {
				entry.removeExpiryCache(joinKey(null, null, getFilterMultiplier(), null, null));
			}
		}
		multiplierOptions = null;
		filterClass = null;
		dvdOptions = null;
		filterDvdProtect = null;
	}

	public void loadQuotes() {
		selectedDetails = null;
		setSubject((ContractDescription) null);

		// Selection is cleared even when the request is not eligible.
		if (!isEligible()) return;

		ContractRequestBuilder builder = new ContractRequestBuilder()
				.withKind(getType());

		// Options 2 to 6 follow the filter-key order used by submit, onMassResult and
		// getStrikeMap.
		builder.withRequestId(getSymbol())
				.withOption1(getExpiry())
				.withOption2(getRight())
				.withOption3(getStrike())
				.withOption4(filterMultiplier)
				.withOption5(filterClass)
				.withOption6(filterDvdProtect)
				.withOption7(contractsKey != null ? contractsKey.getValue() : null)
				.withPayload(contractsJson);

		submit(builder);
	}

	/**
	 * Serves the request from the cache, or loads it when nothing is cached.
	 */
	@Override
	public void submit(ContractRequestBuilder builder) {
		contractsEmpty = false;
		// An entry only proves strikes are cached; groups for this filter key may still be
		// missing, which also triggers a load.
		CacheEntry entry = getCacheEntry(builder);
		Hashtable<String, ObjectList> strikes = null;
		String filterKey = null;
		if (entry != null) {
			filterKey = joinKey(builder.getOption2(), builder.getOption3(), builder.getOption4(), builder.getOption5(), builder.getOption6());
			if (Logger.isEmpty(filterKey)) {
				filterKey = EMPTY_FILTER_KEY;
			}
			strikes = entry.getExpiryCache(filterKey);
		}

		if (strikes == null) {
			startTimer();
			loadingContracts = true;
			statusMessage = Localizer.getString(AppResources.StringRes.LOADING_CONTRACTS);
			listener.onDataChanged();
			super.submit(builder);
		} else {
			// Restores the raw text stored with these groups before applying them.
			rawResponse = entry.getValue(filterKey);
			applyStrikeResult(builder, strikes);
		}
	}

	@Override
	protected void onMassResult(ContractRequestBuilder builder, TypeGroupSection details) {
		if (details != null) {
			ValueList<String> classGroup = details.getFirstGroup();
			// Each option list is replaced only by a non-empty group, so an empty response keeps
			// earlier options.
			if (classGroup != null && !Logger.isNullOrEmpty(classGroup.getValues())) {
				classOptions = details.getFirstGroup();
			}
			ValueList<String> multiGroup = details.getSecondGroup();
			if (multiGroup != null && !Logger.isNullOrEmpty(multiGroup.getValues())) {
				multiplierOptions = multiGroup;
			}
			ValueList<String> dvdGroup = details.getThirdGroup();
			if (dvdGroup != null && !Logger.isNullOrEmpty(dvdGroup.getValues())) {
				dvdOptions = dvdGroup;
			}
			computeNeedsRefresh();
		}

		rawResponse = details != null ? details.getGroupLabel() : null;
		// Trimmed before the lookup: if the map was just cleared, entry is null and a fresh entry
		// is stored below.
		isSpecialType();
		CacheEntry entry = getCacheEntry(builder);
		String key = joinKey(builder.getOption2(), builder.getOption3(), builder.getOption4(), builder.getOption5(), builder.getOption6());
		if (Logger.isEmpty(key)) {
			key = EMPTY_FILTER_KEY;
		}
		// A null result is cached as an empty table, so repeating the request hits the cache and
		// reports contracts empty.
		Hashtable<String, ObjectList> strikes = details != null ? groupByExchange(details.getItems()) : new Hashtable<String, ObjectList>();
		if (entry != null) {
			entry.putExpiryCache(key, strikes);
		} else {
			// Entries created here have no strike lists; only the grouped result and raw text are
			// stored.
			entry = new CacheEntry(null, null);
			entry.putExpiryCache(key, strikes);
			putCacheEntry(builder.getRequestId(), builder.getOption1(), entry);
		}
		entry.putValue(key, rawResponse);
		applyStrikeResult(builder, strikes);
	}

	/**
	 * Applies loaded contracts when they match the current selection.
	 */
	protected void applyStrikeResult(ContractRequestBuilder builder, Hashtable<String, ObjectList> strikes) {
		// Drops results whose symbol, expiry, right or strike changed meanwhile; the three filter
		// values are not compared.
		if (!Logger.areEqual(getSymbol(), builder.getRequestId())
				|| !Logger.areEqual(getExpiry(), builder.getOption1())
				|| !Logger.areEqual(getRight(), builder.getOption2())
				|| !Logger.areEqual(builder.getOption3(), getStrike())) {
			return;
		}
		cancelTimer();
		loadingContracts = false;
		contractsEmpty = false;
		statusMessage = null;
		if (strikes != null && !strikes.isEmpty()) {

			// An existing expiry that is still listed and the contract are kept. Otherwise the first
			// Hashtable key is taken, whose order is not the insertion order.
			if (selectedExpiry == null || !strikes.containsKey(selectedExpiry)) {
				selectedExpiry = strikes.keys().nextElement();
			}
			ObjectList options = strikes.get(selectedExpiry);
			// A chosen label is kept; loadQuotes clears it first, so its requests select the first
			// label of the chosen group.
			if (selectedDetails == null) {
				selectedDetails = (ContractLabel) options.get(0);
			}
		} else {
			contractsEmpty = true;
			selectedExpiry = null;
			selectedDetails = null;
		}
		listener.onDataChanged();
	}

	/**
	 * Handles a failed bulk contract selection and exposes the error in the shared state.
	 */
	@Override
	protected void onMassError(String errorMessage) {
		cancelTimer();
		contractsEmpty = true;
		selectedExpiry = null;
		selectedDetails = null;
		loadingContracts = false;
		// Empty error text falls back to a localized message.
		statusMessage = Logger.isEmpty(errorMessage) ? Localizer.getString(AppResources.StringRes.QUOTES_MSG_3) : errorMessage;
		onNotice(statusMessage);
		listener.onDataChanged();
	}

	/**
	 * Resets all selection state.
	 */
	public void reset2() {
		clearCache();
		// The default symbol is the options' default value, else the first value, which needs a
		// non-empty list.
		if (hasPrimaryCandidates()) {
			ValueList<String> names = getContractDetails().getSymbolOptions();
			String primaryName = names.getDefaultValue();
			defaultSymbol = Logger.isNotEmpty(primaryName) ? primaryName : names.getValues().get(0);
		}
		defaultExpiry = null;
		if (hasSecondaryCandidates()) {
			defaultExpiry = getContractDetails().getExpiries().get(0);
		}
		contractsEmpty = false;
		loadingContracts = false;
		contractsFetching = false;
		loadingStrikes = false;
		strikesEmpty = false;
		statusMessage = null;
		selectedStrike = null;
		selectedExpiry = null;
		selectedDetails = null;
		filterMultiplier = filterClass = filterDvdProtect = null;
		classOptions = multiplierOptions = dvdOptions = null;
		rawResponse = null;
		// Defaults the right to "Call" only when canAutoRetry, the same condition under which
		// reloadStrikes loads strikes.
		defaultRight = canAutoRetry() ? "Call" : null;
		contractList.clear();
		contractsFromServer = false;
		contractsTruncated = false;
		contractsJson = null;
		contractsReady.set(false);
	}

	private void cancelTimer() {
		synchronized (lock) {
			if (loadTimer != null) {
				loadTimer.cancel();
				// Nulled inside the lock so a callback already under way sees no timer and leaves
				// the status alone.
				loadTimer = null;
			}
		}
	}

	private void startTimer() {
		// Any running timer is cancelled first, so a new load replaces the previous one's timer.
		cancelTimer();
		loadTimer = new CountdownTimer(
				"TIMEOUT",
				10000L,
				0,
				new Runnable() {
					public void run() {
						synchronized (lock) {
							// loadTimer is null after cancelTimer, so a late firing skips the
							// timeout text; the listener is still notified.
							if (loadTimer != null) {
								statusMessage = Localizer.getString(AppResources.StringRes.TIMEOUT);
								// A timeout marks the running load empty but leaves its loading
								// flag set.
								if (loadingContracts) {
									contractsEmpty = true;
								}
								if (loadingStrikes) {
									strikesEmpty = true;
								}
							}

							listener.onDataChanged();
						}
					}
				}
		);
		loadTimer.start();
	}

	/**
	 * The copy reports to the same listener.
	 */
	public ContractSelectPresenter copy() {
		ContractSelectPresenter copy = new ContractSelectPresenter(listener);
		copyStateTo(copy);
		return copy;
	}

	protected void copyStateTo(ContractSelectPresenter copy) {
		// Shares the cache map; option lists, labels and the contracts key are shared references,
		// while contractList is copied into the copy's own list. The copy starts without a timer,
		// contractsJson or keyOptions, and with contractsReady false.
		super.copyTo(copy);
		copy.loadingStrikes = loadingStrikes;
		copy.loadingContracts = loadingContracts;
		copy.contractsFetching = contractsFetching;
		copy.strikesEmpty = strikesEmpty;
		copy.contractsEmpty = contractsEmpty;
		copy.statusMessage = statusMessage;
		copy.defaultSymbol = defaultSymbol;
		copy.defaultExpiry = defaultExpiry;
		copy.defaultRight = defaultRight;
		copy.selectedStrike = selectedStrike;
		copy.selectedExpiry = selectedExpiry;
		copy.filterMultiplier = filterMultiplier;
		copy.filterClass = filterClass;
		copy.filterDvdProtect = filterDvdProtect;
		copy.classOptions = classOptions;
		copy.multiplierOptions = multiplierOptions;
		copy.dvdOptions = dvdOptions;
		copy.rawResponse = rawResponse;
		copy.selectedDetails = selectedDetails;
		copy.symbolOnly = symbolOnly;
		copy.contractsTruncated = contractsTruncated;
		copy.contractsFromServer = contractsFromServer;
		copy.contractsKey = contractsKey;

		copy.contractList.clear();
		copy.contractList.addAll(contractList);
	}
}
