/*
 * Column showing a trade's price string under an average-price header, with a shorter header name.
 */
package atws.activity.trades;

import atws.app.R;
import atws.shared.resources.StringResources;

public class AvgPriceColumn extends TradeColumn {

    protected static final int columnWeight = StringResources.getInteger(R.integer.trade_avg_price_column_weight);

    @Override
    public String getShortName() {
        return StringResources.getString(R.string.AVG_PX);
    }

    public AvgPriceColumn() {
        super("t.ap", columnWeight, 5, StringResources.getString(R.string.AVG_PRICE));
    }

    @Override
    public Integer[] getRequiredFields()  {
        return new Integer[] { 6 };
    }

    @Override
    protected String formatValue(TradesTableRow aRow) {
        // Reads the trade without a null check; both TradeColumn callers only format rows that
        // hold a trade.
        return aRow.getTrade().getPrice();
    }
}
