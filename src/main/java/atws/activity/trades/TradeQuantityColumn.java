/*
 * Defines a non-sortable trade table column that shows a trade's quantity, built on the shared
 * TradeColumn base with a key, a resource-read weight, a field id and a short header label. Combo
 * legs with non-empty quantity text show that text, and every other row falls back to the trade's
 * plain quantity.
 */
package atws.activity.trades;

import utils.Logger;

import atws.app.R;
import atws.shared.resources.StringResources;

import account2.LegSide;

public class TradeQuantityColumn extends TradeColumn {
    /**
     * Read once when the class loads, so every instance shares the same resource weight.
     */
    private static final int quantityColumnWeight = StringResources.getInt(R.integer.trade_qty_column_weight);

    public TradeQuantityColumn() {
        super("t.qt", quantityColumnWeight, 5, StringResources.getString(R.string.QTY_));
    }

    @Override
    public String getTitle() {
        return StringResources.getString(R.string.QUANTITY);
    }

    @Override
    public Integer[] getFieldIds() {
        return new Integer[]{5};
    }

    @Override
    public boolean isSortable() {
        return false;
    }

    @Override
    protected String formatValue(final TradesTableRow row) {
        final LegSide side = row.getSide();
        final String qtyText = row.getTrade().getQuantityText();

        // combo trades show their quantity text, all others the plain quantity
        if (Logger.isNotEmpty(qtyText)
                && side != null && side.isCombo()) {
            return qtyText;
        } else {
            return row.getTrade().getQuantity();
        }
    }
}
