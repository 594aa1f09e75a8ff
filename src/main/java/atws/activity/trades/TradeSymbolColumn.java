/*
 * Defines the instrument column of the trade table, which uses a custom cell layout holding a
 * symbol view and an additional-info view. formatValue supplies the row's display name for the
 * symbol view. The cell built in createViewHolder also fills the additional-info view on each
 * bind, using the trade's add-info text. That view gets an empty string for non-trade rows, rows
 * without a trade, empty text and Forex trades.
 */
package atws.activity.trades;

import android.view.View;
import android.widget.TextView;

import utils.Logger;

import trade.Trade;

import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.ui.table.support.ColumnAlignment;

import contract.SecType;

import data.table.TableRow;

public class TradeSymbolColumn extends TradeColumn {
    protected static final int symbolColumnWeight = StringResources.getInt(R.integer.trade_symbol_column_weight);

    public TradeSymbolColumn() {
        super("t.sy", symbolColumnWeight, 3, StringResources.getString(R.string.INSTRUMENT));
        setLayoutRes(R.layout.contract_and_addinfo_trades_new);
        setIdRes(R.id.SYMBOL);
        setAlignment(ColumnAlignment.DEFAULT);
    }

    @Override
    public Integer[] getFieldIds() {
        return new Integer[]{1, 15, 16, 19};
    }

    @Override
    protected String formatValue(TradesTableRow row) {
        final CharSequence displayName = row.getDisplayName();
        return displayName != null ? displayName.toString() : null;
    }

    @Override
    public TableViewHolder createViewHolder(final View view) {
        final int layoutRes = getLayoutRes();
        // Found once, from the view passed in here, and captured by the cell, so every later bind
        // writes to this same view.
        final TextView addInfoView = (TextView) view.findViewById(R.id.ADD_INFO);
        return new ColumnCell(view, layoutRes, getIdRes()) {
            @Override
            public void bindRow(final TableRow row) {
                super.bindRow(row);
                // Starts empty and is written on every bind, so text from an earlier row is
                // cleared whenever no add-info applies.
                String addInfo = "";
                if (row instanceof TradesTableRow) {
                    Trade trade = ((TradesTableRow) row).getTrade();
                    if (trade != null) {
                        addInfo = trade.getAddInfo();
                        boolean isForex = SecType.FOREX.getCode().equals(trade.getSecTypeCode());
                        // no additional info is shown for Forex trades
                        if (!Logger.isNotEmpty(addInfo) || isForex) {
                            addInfo = "";
                        }

                    }
                }
                addInfoView.setText(addInfo);
            }
        };
    }
}
