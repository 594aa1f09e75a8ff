/*
 * Column that shows a trade's commission, with a shorter header name than its long title.
 */
package atws.activity.trades;

import atws.app.R;
import atws.shared.resources.StringResources;

public class CommissionColumn extends TradeColumn {

    private static final int columnWeight = StringResources.getInteger(R.integer.trade_comission_column_weight);

    @Override
    public String getShortName() {
        return StringResources.getString(R.string.COMM);
    }

    public CommissionColumn() {
        super("t.co", columnWeight, 5, StringResources.getString(R.string.COMMISSION));
    }

    @Override
    public Integer[] getRequiredFields()  {
        return new Integer[] { 11 };
    }

    @Override
    protected String formatValue(TradesTableRow aRow) {
        Double commission = aRow.getTrade().getCommission();
        // A missing commission gives null, so the cell is blank. Otherwise Double.toString is
        // used, so 2.5 shows as "2.5", with no rounding or currency.
        return commission == null ? null : commission.toString();
    }
}
