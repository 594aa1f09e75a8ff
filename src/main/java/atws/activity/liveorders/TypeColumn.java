/*
 * Shows each live order's type in a text column bound to the order-type column id, and the column
 * cannot be sorted.
 */
package atws.activity.liveorders;

import app.order.rules.OrderType;

import utils.Logger;

import atws.app.R;
import atws.shared.activity.liveorders.LiveOrderItem;
import atws.shared.activity.liveorders.LiveOrderTextColumn;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.style.ColumnStyle;

import columns.ColumnIds;

public class TypeColumn extends LiveOrderTextColumn {

	protected static final int typeColumnWeight = StringResources.getInteger(R.integer.orders_type_column_weight);

	@Override
	public String getShortName() {
		return StringResources.getString(R.string.TYPE);
	}

	@Override
	public boolean isSortable() {
		return false;
	}

	@Override
	public Integer[] getColumnIds() {
		return new Integer[]{ColumnIds.ORDER_TYPE};
	}

	public TypeColumn() {
		super("o.ty", typeColumnWeight, 5, StringResources.getString(R.string.ORDER_TYPE_2));
		setStyle(ColumnStyle.TEXT);
	}

	@Override
	protected String getCellText(LiveOrderItem val) {
		String ret = val.getOrderRecord().orderTypeDescription();
		// When the description is empty, the type code is used instead. Example: a code that
		// OrderType maps to a non-null entry shows that entry's display name, while a code it
		// cannot map is shown raw.
		if (!Logger.isNotEmpty((CharSequence) ret)) {
			ret = val.getOrderRecord().orderTypeCode();
			OrderType ot = OrderType.fromCode(ret);
			if (!OrderType.isNull(ot)) {
				ret = ot.displayName();
			}
		}
		return ret;
	}
}
