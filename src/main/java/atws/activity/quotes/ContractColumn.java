package atws.activity.quotes;

import atws.app.R;
import atws.shared.ui.table.WeightedColumn;
import atws.shared.util.BaseUIUtil;

public class ContractColumn extends WeightedColumn {
	/**
	 * Width percent comes from resources. The "q.sy" id is what QuotesAdapter matches for
	 * instrument sorting.
	 */
	protected static final int contractColumnWidthPercent = BaseUIUtil.getInteger(R.integer.contract_column_width_percent);

	public ContractColumn() {
		super("q.sy", contractColumnWidthPercent);
	}
}
