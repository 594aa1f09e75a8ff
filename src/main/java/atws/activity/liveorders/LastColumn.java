/*
 * Shows each live order's last price in a numeric table column and marks the cell with the price's
 * tick direction. The column declares both the last-price and price-direction column ids and takes
 * its text from the order record. Its view holder writes the text first, then the tick marker, and
 * then lets the base holder finish the update.
 */
package atws.activity.liveorders;

import android.view.View;
import android.widget.TextView;

import orders.OrderRecord;

import atws.app.R;
import atws.shared.activity.liveorders.LiveOrderItem;
import atws.shared.activity.liveorders.LiveOrderTextColumn;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.TableCellUtils;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.ui.table.style.ColumnStyle;

import data.table.TableRow;

import columns.ColumnIds;

public class LastColumn extends LiveOrderTextColumn {

	private static final int lastColumnWeight = StringResources.getInteger(R.integer.orders_last_column_weight);

	/**
	 * Pixel offset passed to the tick marker, read once when the class loads.
	 */
	static final int lastColumnTickOffset;
	static {
		lastColumnTickOffset = StringResources.getDimensionPixelSize(R.dimen.orders_last_column_tick_offset);
	}

	@Override
	public Integer[] getColumnIds() {
		return new Integer[]{ColumnIds.LAST_PRICE, ColumnIds.PRICE_DIRECTION};
	}

	public LastColumn() {
		super("o.lst", lastColumnWeight, 5, StringResources.getString(R.string.LAST));
		setStyle(ColumnStyle.NUMERIC);
	}

	@Override
	protected String getCellText(LiveOrderItem liveOrderItem) {
		OrderRecord p = liveOrderItem.getOrderRecord();
		return p.lastPrice();
	}

	@Override
	public Object getValue(TableRow row) {
		// The row's value comes from the base class's numeric conversion, not from the displayed
		// text as such.
		return getNumericValue(row);
	}

	@Override
	public TableViewHolder createViewHolder(View root) {
		return new CellHolder(root, getTextViewId(), getCellWidth()) {
			@Override
			public void update(TableRow val) {
				TextView tv = getTextView();
				LiveOrderItem trade = (LiveOrderItem) val;
				TableCellUtils.setCellText(trade, tv, LastColumn.this.getCellText(trade));
				OrderRecord p = trade.getOrderRecord();
				// A row without an order record gets direction 0, so the marker is still set
				// rather than left from a reused cell.
				TableCellUtils.setTickDirection(tv, p != null ? p.priceDirection() : 0, lastColumnTickOffset);
				super.update(val);
			}
		};
	}
}
