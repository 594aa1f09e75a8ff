package atws.shared.ui.table;

import atws.activity.trades.ActionColumn;
import atws.activity.trades.AvgPriceColumn;
import atws.activity.trades.TradeQuantityColumn;
import atws.activity.trades.TradeSymbolColumn;
import atws.activity.trades.TradeTimeColumn;

/**
 * The columns of a table.
 */
public final class TableColumns {

    private TableColumns() {
    }

    /** The columns the trades table shows (its only caller): the instrument, action, quantity, price and time. */
    public static TableColumn[] defaultColumns() {
        return new TableColumn[] {new TradeSymbolColumn(), new ActionColumn(), new TradeQuantityColumn(), new AvgPriceColumn(),
                new TradeTimeColumn()};
    }
}
