/*
 * Binds a watchlist page's quote rows to a RecyclerView table and keeps them in step with
 * QuotesPresenter, which holds the subscriptions, column manager and expanded-row state across
 * fragment recreation. The constructor either reuses the presenter's column manager and rows or
 * loads the page afresh, then hands both back to the presenter. The loaded flag tracks whether
 * quotes are subscribed: onLoadingChanged drops the subscription and startUpdates restores it,
 * each pushing columns and rows to the presenter first.
 */
package atws.activity.quotes;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import utils.Logger;

import atws.activity.base.ActivityFragment;
import atws.activity.base.BaseActivity;
import atws.app.AppInstance;
import atws.app.R;
import atws.shared.activity.base.RowStateProvider;
import atws.shared.activity.quotes.QuotePage;
import atws.shared.activity.quotes.QuotesTable;
import atws.shared.activity.quotes.QuotesTableRow;
import atws.shared.activity.quotes.RowListener;
import atws.shared.columns.TypedColumn;
import atws.shared.ui.table.BasicViewHolder;
import atws.shared.ui.table.RowController;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableViewHolder;
import columns.ColumnIds;
import com.connection.util.ScrollPosition;
import contract.ContractId;
import data.contract.ContractDetails;
import data.table.TableRow;
import display.state.RowState;

import java.util.List;

public class QuotesAdapter extends QuotesTable {
	private final QuotesPresenter presenter;
	private final QuotesColumnManager columnManager;
	private class QuotesRowController extends RowController<QuotesTableRow, ContractId, RowState> {
		@Override
		protected TableViewHolder createViewHolder(View itemView, QuotesTableRow row) {
			return new BasicViewHolder(itemView);
		}

		@Override
		protected TableViewHolder createViewHolder(View itemView, int viewType) {
			return new BasicViewHolder(itemView);
		}

		@Override
		protected RowStateProvider<ContractId, RowState> getRowBinder() {
			return presenter.getStateHelper();
		}

		@Override
		public void onRefreshRequested() {
			QuotesAdapter.this.requestRefresh(true);
		}

		@Override
		public void onRowClicked(QuotesTableRow row) {
			QuotesAdapter.this.updateRow(row);
		}
	}

	public QuotesAdapter(ActivityFragment owner,
	                     QuotePage page,
	                     boolean allowState,
	                     RowListener rowListener,
	                     QuotesPresenter presenter) {
		super(owner,
		      page,
		      rowListener,
		      R.layout.quote_row,
		      R.layout.quote_row_fake,
		      R.layout.table_header_row,
		      atws.ui.table.QuotesColumns.create(page));
		// Reuse happens only when state is allowed and the presenter still holds a column manager;
		// its rows then replace the table rows instead of the page being reloaded as in the else
		// branch.
		loaded = allowState && presenter.getQuotesColumns() != null;
		this.presenter = presenter;
		if (loaded) {
			columnManager = presenter.getQuotesColumns();
			columnManager.setAdapter(this);
			getTableRows().clear();
			getTableRows().addAll(presenter.getRows());
		} else {
			columnManager = new QuotesColumnManager(this);
			loadPage(page);
		}
		bindPage(page);
		// The presenter gets the column manager and the rows it keeps as subscriptions, the
		// selection is attached to the visible rows, and a symbol selected before the rows existed
		// is selected now.
		if (allowState) {
			this.presenter.setQuotesColumns(columnManager);
			this.presenter.setSubscriptions(getTableRows());
			getSelection().attach(getVisibleRows());
			String sym = getSelection().getPendingSymbol();
			if (Logger.isNotEmpty((CharSequence)sym)) {
				getSelection().select(sym, getTableRows());
			}
		}
	}

	/**
	 * True if the column held by the sort state is the instrument or symbol column
	 */
	boolean isSelectedInstrument() {
		TableColumn col = sortState != null ? sortState.getColumn() : null;
		// Typed columns match on type INSTRUMENT; other columns match on the id q.sy, the id
		// ContractColumn passes to its superclass.
		return (col != null) ? (col instanceof TypedColumn) ? Logger.stringEquals(col.getType(), "INSTRUMENT") : Logger.stringEquals("q.sy", col.getId()) : false;
	}

	void refreshSelection() {
		super.resetRows();
		if (isUpdating()) {
			// Rows are renumbered only while the sort state is active; direction 1 is passed as
			// true for the paused argument, any other direction as false.
			updateRowPositions(sortState.getColumn(), sortState.getDirection() == 1);
		}
	}

	boolean isUpdating() {
		return sortState != null && sortState.isActive();
	}

	private void bindPage(QuotePage page) {
		initColumns(page.getName());
	}

	@Override
	public String toString() {
		return "QuotesAdapter [page=" + watchlistPage + "]";
	}

	// With only one row there is nothing to choose from, so expand it automatically
	void expandSingleRow() {
		// An aux row as the single row is logged with a stack trace and never expanded; a normal
		// row expands only if it is collapsed and expandable.
		if (getRowCount() == 1) {
			TableRow item = getTableRows().get(0);
			if (item.isAuxRow()) {
				Logger.logError("expandSingleRowIfNecessary of aux row!", new Exception());
			} else {
				if (!item.isExpanded() && item.isExpandable()) {
					expandRow(0);
				}
			}
		}
	}

	@Override
	protected RowController<QuotesTableRow, ContractId, RowState> createRowController() {
		return new QuotesRowController();
	}

	/**
	 * Expandable rows get their own view type
	 */
	@Override
	protected int getItemViewType(QuotesTableRow r) {
		// Expandable rows return 4 and all others 3, so the two kinds never share a recycled view
		// holder.
		return r.isExpandable() ? 4 : 3;
	}

	@Override
	protected boolean supportsRowExpansion() {
		return true;
	}

	@Override
	public void refresh() {
		// Drops the current subscription first, then reloads the page, gives the new rows to the
		// presenter, reapplies the sort and subscribes again through resumeUpdates.
		onLoadingChanged(false);
		loadPage(getPage());
		presenter.setSubscriptions(getTableRows());
		refreshSelection();
		resumeUpdates();
	}

	/**
	 * Removes a single row from the display
	 */
	public void removeRow(final QuotesTableRow row) {
		// Posted, so the removal runs later on the adapter's queue rather than inside the caller;
		// the presenter drops the subscription and tracker entry before the row leaves the visible
		// list.
		post(new Runnable() {
			@Override
			public void run() {
				presenter.removeQuote(watchlistPage, row, false);
				getVisibleRows().remove(row);
				notifyRowsChanged();
			}
		});
	}

	public void addRow(ContractDetails cd) {
		addRow(cd, false);
	}

	/**
	 * Adds the contract unless it is already in the table
	 */
	public void addRow(ContractDetails cd, boolean bid) {
		int idx = indexOf(cd);
		// indexOf returns -1 only when the contract is absent, so adding a contract already in the
		// table does nothing.
		if (idx == -1) {
			presenter.addQuote(watchlistPage, cd, bid);
			notifyRowsChanged();
		}
	}

	void persistState() {
		presenter.setQuotesColumns(columnManager);
		presenter.setSubscriptions(getTableRows());
		presenter.setReady(loaded);
	}

	@Override
	protected void onRestoreState() {
		super.onRestoreState();
		reloadColumns(getPage().getName());
	}

	@Override
	public void loadPage(QuotePage page) {
		super.loadPage(page);
		notifyRowsChanged();
	}

	@Override
	public boolean onDataLoaded(TableColumn<QuotesTableRow> q, Boolean paused) {
		super.onDataLoaded(q, paused);
		updateRowPositions(q, paused);
		dataLoaded = true;
		return true;
	}

	/**
	 * Recalculates the row positions and stores the order for the current page
	 */
	private void updateRowPositions(TableColumn<QuotesTableRow> q, Boolean paused) {
		int i = 0;
		for (QuotesTableRow quote : getVisibleRows()) {
			if (!isFakeRow(quote)) {
				ContractDetails cd = quote.getContractDetails();
				// With paused null every row gets -1; otherwise real rows are numbered in visible
				// order, skipping fake rows, so rows A, fake, B get 0 and 1.
				cd.setRowIndex(paused == null ? -1 : i++);
			}
		}
		saveSortOrder(getPage().getName(), q.getSortField(), paused);
	}

	/**
	 * Pauses updates for the table.
	 */
	public void pauseUpdates() {
		onLoadingChanged(true);
		notifyRowsChanged();
	}

	public void resumeUpdates() {
		startUpdates(true);
	}

	@Override
	protected void onLoadingChanged(boolean loading) {
		if (loaded) {
			presenter.setQuotesColumns(columnManager);
			presenter.setSubscriptions(getTableRows());
			// When loading has ended, the suppress flag is raised only around
			// setSubscribed(false), so a refreshIfChanged reached during it skips the market data
			// refresh; clearing loaded makes the drop happen once.
			if (!loading) {
				presenter.beginSuppressRefresh();
			}
			presenter.setSubscribed(false);
			loaded = false;
			if (!loading) {
				presenter.endSuppressRefresh();
			}
		}
	}

	private void startUpdates(boolean loading) {
		// Does nothing when already loaded; resumeUpdates passes true, so no refresh suppression
		// is requested on that path.
		if (!loaded) {
			presenter.setQuotesColumns(columnManager);
			presenter.setSubscriptions(getTableRows());
			if (!loading) {
				presenter.beginSuppressRefresh();
			}
			presenter.setSubscribed(true);
			loaded = true;
		}
	}

	public void releaseQuotes() {
		// Startup is signalled only when callbacks exist, the table is loaded and the presenter is
		// subscribed.
		if (BaseActivity.getCallbacks() != null && loaded && presenter.isSubscribed()) {
			BaseActivity.notifyStartup();
		}
	}

	public void saveScrollState(RecyclerView r) {
		QuotePage p = getPage();
		p.setSavedState(r.getLayoutManager().onSaveInstanceState());
		p.setScrollPosition(scroller.getPosition());
	}

	public void restoreScrollState(RecyclerView r) {
		QuotePage p = getPage();
		// The scroll position is applied before the layout manager's saved state is restored; a
		// page with no saved position gets its single row expanded instead.
		applyScrollState(r);
		r.getLayoutManager().onRestoreInstanceState(p.getSavedState());
	}

	private void applyScrollState(RecyclerView r) {
		ScrollPosition scroll = getPage().getScrollPosition();
		if (scroll == null) {
			expandSingleRow();
		} else {
			scroller.restore(getVisibleRows(), scroll.getIndex(), scroll.getOffset());
		}
		r.requestLayout();
	}

	@Override
	public List<Integer> getColumnIds() {
		List<Integer> result = super.getColumnIds();
		if (!AppInstance.instance().allowsExtendedColumns()) {
			// Ids are removed as Integer objects so List.remove(Object) drops the value rather
			// than treating it as an index; the two appended columns are always added at the end.
			result.remove(new Integer(ColumnIds.EXTENDED_PRIMARY.intValue()));
			result.remove(new Integer(ColumnIds.EXTENDED_SECONDARY.intValue()));
			result.remove(new Integer(ColumnIds.EXTENDED_TERTIARY.intValue()));
		}
		result.add(ColumnIds.APPENDED_PRIMARY);
		result.add(ColumnIds.APPENDED_SECONDARY);
		return result;
	}

	/**
	 * Sets up the table's footer; a watchlist page has none.
	 */
	protected void setupFooter() {
	}
}
