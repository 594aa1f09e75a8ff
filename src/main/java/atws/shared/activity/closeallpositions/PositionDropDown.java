/*
 * Order type spinner for the close-all-positions screen that can map an order type name back to
 * its item. findPosition walks the spinner items in order and compares names exactly. The display
 * text is taken from addPendingItem(), not from getValue().
 */
package atws.shared.activity.closeallpositions;

import android.view.View;

import app.order.rules.OrderTypeItem;

import atws.shared.activity.orders.OrderFieldEditor;
import atws.shared.activity.orders.OrderHost;
import atws.shared.activity.orders.OrderTypeSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * Order type dropdown in close all positions screen.
 */
public class PositionDropDown extends OrderTypeSpinner implements DropDownValues {
    @Override
    public Object findValue(String name) {
        // Returns null for an unknown name.
        return findPosition(name);
    }

    public PositionDropDown(OrderHost hostActivity, ArrayList<OrderTypeItem> values,
            View dataProvider, int spinnerWidthId, int spinnerHeightId, int dropDownTextColorId, OrderFieldEditor.ItemCallback spinnerListener) {
        super(hostActivity, values, dataProvider, spinnerWidthId, spinnerHeightId, dropDownTextColorId, spinnerListener);
    }

    @Override
    protected int getFocusRequesterId() {
        return 0;
    }

    @Override
    public String getDisplayValue() {
        // Whatever item addPendingItem() returns must have an order type with a name.
        return addPendingItem().getOrderType().getName();
    }

    public OrderTypeItem findPosition(String name) {
        // Unchecked cast: every spinner item is assumed to be an OrderTypeItem.
        for (OrderTypeItem current : (List<OrderTypeItem>) getItems()) {
            // Case-sensitive equals called on the item's name, so an item whose order type has a
            // null name throws here.
            if (current.getOrderType().getName().equals(name)) {
                return current;
            }
        }
        return null;
    }
}
