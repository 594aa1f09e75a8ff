package atws.activity.quotes;

import android.view.View;

import atws.app.R;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.ui.table.WeightedColumn;
import atws.shared.util.BaseUIUtil;
import columns.ColumnIds;

public class ContractColumn extends WeightedColumn {
	/**
	 * Width percent comes from resources. The "q.sy" id is what QuotesAdapter matches for
	 * instrument sorting.
	 */
	protected static final int contractColumnWidthPercent = BaseUIUtil.getInteger(R.integer.contract_column_width_percent);

	public ContractColumn() {
		super("q.sy", contractColumnWidthPercent);
	}

	/** The record fields its label shows: the contract's name, and its symbol once the row is expanded. */
	@Override
	public Integer[] getFieldIds() {
		return new Integer[] {ColumnIds.NAME, ColumnIds.SYMBOL};
	}

	@Override
	public TableViewHolder createViewHolder(View view) {
		return new QuoteCellFactory().createViewHolder(view);
	}
}
