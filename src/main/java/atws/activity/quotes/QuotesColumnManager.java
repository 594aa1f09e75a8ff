/*
 * Supplies the quote columns to subscribe as the defaults plus the attached adapter's column ids,
 * or a saved snapshot of them once the adapter is gone, and forwards record events to that
 * adapter. QuotesPresenter.detachFragment refreshes the snapshot before clearing the adapter, so
 * the ids survive detachment.
 */
package atws.activity.quotes;

import atws.shared.activity.quotes.QuotesTableRow;
import atws.shared.persistent.AppPersistentSettings;

import account2.ContractRecord;
import account2.StatefulListener;
import columns.ColumnIds;
import columns.ColumnSet;

import java.util.ArrayList;
import java.util.List;

final class QuotesColumnManager implements StatefulListener {
	static final ColumnSet DEFAULT_COLUMNS = new ColumnSet(
	        ColumnIds.BID_SIZE
	        , ColumnIds.BID
	        , ColumnIds.ASK
	        , ColumnIds.ASK_SIZE
	        , ColumnIds.LAST
	        , ColumnIds.MARK
	        , ColumnIds.CLOSE
	        , ColumnIds.CHANGE
	        , ColumnIds.CHANGE_PERCENT
	        , ColumnIds.HIGH
	        , ColumnIds.LOW
	        , ColumnIds.VOLUME
	        , ColumnIds.MARKET_CAP
	        , ColumnIds.HALTED
	);

	@Override
	public ColumnSet getSessionState() {
		ColumnSet result = new ColumnSet(DEFAULT_COLUMNS);
		// use the adapter's current column IDs when an adapter is attached
		result.addAll(adapter == null ? visibleColumnIds : adapter.getColumnIds());
		// The optional settings column is added only while the extra column setting is on.
		if (AppPersistentSettings.instance.isExtraColumnEnabled()) {
			result.add(ColumnIds.OPTIONAL_SETTINGS_COLUMN);
		}
		return result;
	}

	private QuotesAdapter adapter;

	public QuotesColumnManager(QuotesAdapter adapter) {
		this.adapter = adapter;
	}

	public void setAdapter(QuotesAdapter adapter) {
		this.adapter = adapter;
	}

	QuotesAdapter getAdapter() {
		return adapter;
	}

	private final List<Integer> visibleColumnIds = new ArrayList<>();
	/**
	 * Replaces the snapshot used once no adapter is attached with the adapter's current ids.
	 */
	public void refreshColumnIds() {
		if (adapter != null) {
			visibleColumnIds.clear();
			visibleColumnIds.addAll(adapter.getColumnIds());
		}
	}

	@Override
	public void onEvent(final ContractRecord record) {
		// Copied into a local so the posted task keeps the adapter seen now even if
		// setAdapter(null) runs before it executes.
		final QuotesAdapter adapter = this.adapter;
		if (adapter != null) {
			adapter.post(new Runnable() {
				@Override
				public void run() {
					QuotesTableRow row = adapter.findRowByRecord(record);
					if (row != null) {
						row.updateFromRecord(record);
						// Removed records take the row out of the table; others rebind it, and
						// either way releaseQuotes may signal startup.
						if (record.isRemoved()) {
							adapter.removeRow(row);
						} else {
							adapter.updateRow(row);
						}
						adapter.releaseQuotes();
					}
				}
			});
		}
	}
}
