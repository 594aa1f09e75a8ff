/*
 * Keeps a quote page's subscribed rows across fragment recreation, together with the column
 * manager used to subscribe them, the update listener given to each row and the expanded-row state
 * of its PageTabListener model. It keeps the list passed to setSubscriptions itself, not a copy,
 * so later adds and removals change that list. Adding and removing rows updates the page tracker
 * and subscribes or unsubscribes rows with the column manager. Market data is refreshed after
 * subscribe and unsubscribe passes unless suppressRefresh is set, and each check clears that flag.
 */
package atws.activity.quotes;

import utils.Logger;

import atws.activity.base.ActivityFragment;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.ModelSubscription;
import atws.shared.activity.base.KeyedSubscription;
import atws.shared.activity.base.PageTabListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.quotes.QuotePage;
import atws.shared.activity.quotes.QuotePagesState;
import atws.shared.activity.quotes.QuotesPageTracker;
import atws.shared.activity.quotes.QuotesTableRow;

import account2.AccountBase;
import account2.Control;
import contract.ContractId;
import data.contract.ContractDetails;
import display.state.RowState;

import java.util.ArrayList;
import java.util.List;

public class QuotesPresenter extends ModelSubscription<QuotesActivity, ContractId, RowState> implements QuotePagesState {
	private QuoteUpdateListener quoteListener;
	private QuotesColumnManager quotesColumns;
	private QuotesPageTracker tracker = createSubscriptionState();
	private List<QuotesTableRow> subscriptions;
	private boolean ready;
	private boolean active;
	private boolean paused;
	private boolean refreshing;
	/**
	 * Read and cleared by refreshIfChanged, so a set flag skips exactly one market data refresh.
	 */
	private boolean suppressRefresh;
	private boolean quotesAdded;

	@Override
	public QuotesPageTracker getTracker() {
		return tracker;
	}

	public QuoteUpdateListener getQuoteListener() {
		return quoteListener;
	}

	public QuotesColumnManager getQuotesColumns() {
		return quotesColumns;
	}

	@Override
	public List<QuotesTableRow> getRows() {
		return subscriptions;
	}

	public boolean isReady() {
		return ready;
	}

	public PageTabListener getStateHelper() {
		return (PageTabListener)getModel();
	}

	public boolean isActive() {
		return active;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setRefreshing(boolean refreshing) {
		this.refreshing = refreshing;
	}

	/** A watchlist's own pages show all of their quotes; a search's results are a filtered list. */
	public boolean isFiltered() {
		return false;
	}

	/** Set once the screen has scrolled to the quotes the intent added. */
	public void setQuotesAdded(boolean quotesAdded) {
		this.quotesAdded = quotesAdded;
	}

	void beginSuppressRefresh() {
		suppressRefresh = true;
	}

	void endSuppressRefresh() {
		suppressRefresh = false;
	}

	@Override
	public void setDirty(boolean oneStackTrip) {
		active = oneStackTrip;
	}

	public QuotesPresenter(PageType.BaseActivityType type) {
		super(type);
		SubscriptionManager.register(this);
	}

	@Override
	protected KeyedSubscription<QuotesActivity, ContractId, RowState> createModel() {
		return (KeyedSubscription) new PageTabListener<>(this);
	}

	/**
	 * Subclasses may supply a tracker with their own page loading
	 */
	protected QuotesPageTracker createSubscriptionState() {
		return new QuotesPageTracker();
	}

	@Override
	public void attachFragment(ActivityFragment activityFragment) {
		// Requires setQuoteListener to have been called first; a column manager left without an
		// adapter by detachFragment is bound to the new fragment's adapter.
		BaseQuotesFragment fragment = (BaseQuotesFragment)activityFragment;
		quoteListener.setFragment(fragment);
		if (quotesColumns != null && quotesColumns.getAdapter() == null) {
			quotesColumns.setAdapter(fragment.getAdapter());
		}
		super.attachFragment(fragment);
	}

	@Override
	public void detachFragment(ActivityFragment fragment) {
		quoteListener.setFragment(null);
		// The column ids are copied before the adapter is dropped so getSessionState still has
		// them while detached.
		quotesColumns.refreshColumnIds();
		quotesColumns.setAdapter(null);
		super.detachFragment(fragment);
	}

	@Override
	protected void subscribeQuotes() {
		// Iterates over a copy, so the loop is not disturbed if the list changes while rows
		// subscribe; null entries are skipped.
		for (QuotesTableRow row : new ArrayList<>(subscriptions)) {
			if (row != null) {
				row.subscribe(quotesColumns, true);
			}
		}
		refreshIfChanged();
		SubscriptionManager.register(this);
		super.subscribeQuotes();
		Logger.log("QuotesActivity  subscribed quotes", true);
	}

	@Override
	protected void unsubscribeQuotes() {
		super.unsubscribeQuotes();
		for (QuotesTableRow row : subscriptions) {
			row.unsubscribe(quotesColumns, true);
		}
		refreshIfChanged();
		Logger.log("QuotesActivity unsubscribed quotes", true);
	}

	/**
	 * Re-subscribes all rows, skipping the market data refresh after unsubscribing.
	 */
	@Override
	public void resubscribe() {
		// The unsubscribe pass sees the flag, skips its refresh and clears it, so only the
		// subscribe pass refreshes market data, once, and only when rows exist.
		suppressRefresh = true;
		unsubscribeQuotes();
		subscribeQuotes();
	}

	public void setSubscriptions(List<QuotesTableRow> subscriptions) {
		this.subscriptions = subscriptions;
		QuotesTableRow expanded = null;
		// The first expanded row found decides the expanded key; later expanded rows are ignored.
		for (QuotesTableRow row : subscriptions) {
			if (row.isExpanded()) {
				expanded = row;
				break;
			}
		}
		PageTabListener sh = getStateHelper();
		Object expandedKey = sh.getExpandedKey();
		// With no expanded row the current key is collapsed; with a different key the old one is
		// collapsed before the new one expands with the row's icon model, and an equal key leaves
		// the state as is.
		if (expanded == null) {
			sh.collapse(expandedKey, true);
		} else {
			ContractId newKey = expanded.getContract();
			if (!Logger.equal(expandedKey, newKey)) {
				sh.collapse(expandedKey, true);
				sh.expand(newKey, expanded.getIconModel());
			}
		}
	}

	public void addQuote(QuotePage currentPage, ContractDetails cd, boolean isBid) {
		QuotesPageTracker.addQuote(currentPage, cd);
		QuotesTableRow row = new QuotesTableRow(cd);
		if (isBid) {
			appendSubscription(row, true);
		} else {
			appendSubscription(row, false);
		}
	}

	public void addSubscription(QuotesTableRow sub) {
		appendSubscription(sub, false);
	}

	public void appendSubscription(QuotesTableRow row, boolean attached) {
		// The index is one less than the row count, so with three rows the new row goes in at 2,
		// ahead of the current last row; an empty list gives 0.
		int size = getRows().size() > 0 ? (getRows().size() - 1) : 0;
		insertSubscription(row, attached, size);
	}

	/**
	 * Inserts the row at the index, or appends it when the index is out of range
	 */
	protected void insertSubscription(QuotesTableRow row, boolean attached, int index) {
		// Valid indexes run from 0 to the list size inclusive; anything else appends and logs a
		// warning. The row gets the update listener either way but is subscribed only while the
		// presenter is.
		if (index <= subscriptions.size() && index >= 0) {
			subscriptions.add(index, row);
		} else {
			subscriptions.add(row);
			Logger.warning(String.format("QuotesSubscription: error during added row's index=%s calculation, list size=%s", index, subscriptions.size()));
		}
		row.setListener(quoteListener);
		if (isSubscribed()) {
			row.subscribe(quotesColumns, attached);
		}
	}

	public void removeQuote(QuotePage page, QuotesTableRow quote, boolean detached) {
		QuotesPageTracker.removeQuote(page, quote.getContractDetails());
		removeSubscription(quote, detached);
	}

	/**
	 * @param qrow      -- subscription to be removed from the list and unsubscribed
	 */
	public void removeSubscription(QuotesTableRow qrow, boolean detached) {
		subscriptions.remove(qrow);
		qrow.unsubscribe(quotesColumns, detached);
		updateSelection(qrow);
	}

	/**
	 * @param ids -- subscriptions to be removed from the list and unsubscribed
	 */
	public void removeSubscriptions(List<QuotesTableRow> ids) {
		for (QuotesTableRow row : ids) {
			row.unsubscribe(quotesColumns, true);
			subscriptions.remove(row);
			updateSelection(row);
		}
		// The batch refreshes market data once at the end, and not at all for an empty list;
		// removeSubscription alone never refreshes.
		if (!ids.isEmpty()) {
			Control.getInstance().refreshMarketData();
		}
	}

	private void updateSelection(QuotesTableRow row) {
		ContractId removedKey = row.getContract();
		// The expanded state is collapsed when the removed row's contract is the expanded
		// key.
		if (removedKey != null && Logger.equal(removedKey, getModel().getExpandedKey())) {
			getModel().collapse(removedKey, true);
		}
	}

	private void refreshIfChanged() {
		if (!suppressRefresh && !subscriptions.isEmpty()) {
			Control.getInstance().refreshMarketData();
		}
		suppressRefresh = false;
	}

	/**
	 * Reloads the tracker and marks the state dirty
	 */
	public void activate() {
		getTracker().reload(true);
		setDirty(true);
	}

	public void setQuoteListener(QuoteUpdateListener listener) {
		quoteListener = listener;
	}

	public void setQuotesColumns(QuotesColumnManager cols) {
		this.quotesColumns = cols;
	}
}
