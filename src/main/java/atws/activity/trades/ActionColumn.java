/*
 * Shows a trade's side as a non-sortable text column in the trades table, with each row's text
 * coloured separately. formatValue turns the side code into display text through LegSide.
 * getCellValue hands out the raw side code instead, so the text a cell shows and the column's
 * value differ.
 */
package atws.activity.trades;

import android.view.View;

import account2.LegSide;

import atws.app.R;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.ui.table.support.ColumnAlignment;

import data.table.TableRow;

import trade.Trade;

public class ActionColumn extends TradeColumn {

    protected static final int columnWeight = StringResources.getInteger(R.integer.trade_action_column_weight);

    public ActionColumn() {
        super("t.ac", columnWeight, 5, StringResources.getString(R.string.ACTION));
        setCellLayout(R.layout.trade_row_action_column);
        setTextViewId(R.id.action_text_field);
        setAlignment(ColumnAlignment.DEFAULT);
    }

    @Override
    public Integer[] getRequiredFields()  {
        // The one field id this column asks the table data to carry.
        return new Integer[]{2};
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    protected String formatValue(TradesTableRow aRow) {
        String result = null;
        Trade trade = aRow.getTrade();
        if (trade != null) {
            // A trade with no side, or a code that LegSide.fromCode does not match, gives null,
            // and the cell shows no text.
            LegSide leg = trade.getSide() != null ? LegSide.fromCode(trade.getSide().charValue()) : null;
            if (leg != null) {
                result = leg.getColumnText();
            }
        }
        return result;
    }

    @Override
    protected Object getCellValue(TradesTableRow aRow) {
        Trade trade = aRow.getTrade();
        return trade != null && trade.getSide() != null ? trade.getSide().toString() : null;
    }

    @Override
    public TableViewHolder createViewHolder(final View aView) {
        int gravity = getGravity();
        return new ColumnCell(aView, gravity, getTapAction()) {
            @Override
            public void bind(TableRow aRow) {
                // The base bind runs first, so the text is set before its colour is overridden.
                // Rows without a trade keep whatever colour the text view already had.
                super.bind(aRow);
                if (aRow instanceof TradesTableRow) {
                    TradesTableRow row = (TradesTableRow) aRow;
                    Trade trade = row.getTrade();
                    if (trade != null) {
                        int color = row.getPositionColor(aView.getContext());
                        getTextView().setTextColor(color);
                    }
                }
            }
        };
    }
}
