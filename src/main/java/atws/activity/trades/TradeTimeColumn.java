/*
 * Defines the non-sortable time column of the trade table, with its own header and cell layouts
 * and default alignment; each cell shows the time string from TradesTableRow.getFormattedTime.
 */
package atws.activity.trades;

import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.support.ColumnAlignment;

public class TradeTimeColumn extends TradeColumn {
    /**
     * Resource weight loaded once per class and shared by all instances.
     */
    protected static final int timeColumnWeight = StringResources.getInt(R.integer.trade_time_column_weight);

    public TradeTimeColumn() {
        super("t.tm", timeColumnWeight, 3, StringResources.getString(R.string.TIME));
        setAlignment(ColumnAlignment.DEFAULT);
        setHeaderLayoutRes(R.layout.symbol_header_cell_new);
        setLayoutRes(R.layout.time_cell_trades);
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    public Integer[] getFieldIds() {
        return new Integer[]{
                4
        };
    }

    @Override
    protected String formatValue(TradesTableRow row) {
        return row.getFormattedTime();
    }

}
