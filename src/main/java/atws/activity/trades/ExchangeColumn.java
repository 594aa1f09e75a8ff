/*
 * Column showing a trade's exchange, with the short EXCH string as its header and a fuller long
 * name.
 */
package atws.activity.trades;

import atws.app.R;
import atws.shared.resources.StringResources;

public class ExchangeColumn extends TradeColumn {

    private static final int columnWeight = StringResources.getInteger(R.integer.trade_exchange_column_weight);

    public ExchangeColumn() {
        super("t.ex", columnWeight, 5, StringResources.getString(R.string.EXCH));
    }

    @Override
    public String getLongName() {
        return StringResources.getString(R.string.EXCHANGE);
    }

    @Override
    public Integer[] getRequiredFields()  {
        return new Integer[] { 10 };
    }

    @Override
    protected String formatValue(TradesTableRow aRow) {
        // Only called with a trade present, since both TradeColumn callers check for one before
        // formatting.
        return aRow.getTrade().getExchange();
    }
}
