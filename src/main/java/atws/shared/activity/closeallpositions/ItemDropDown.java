/*
 * Adapts the TIF spinner so a TifValue can be looked up by its type name. findValue and findItem
 * do a linear scan of the spinner items, and getDisplayValue returns the same type name. A name
 * lookup and the display text therefore share one key.
 */
package atws.shared.activity.closeallpositions;

import android.view.View;

import app.order.rules.TifValue;

import utils.Logger;

import atws.shared.activity.orders.OrderFieldEditor;
import atws.shared.activity.orders.OrderHost;
import atws.shared.activity.orders.TifSpinnerController;

import java.util.ArrayList;

/**
 * Dropdown for TifValue items.
 */
public class ItemDropDown extends TifSpinnerController implements DropDownValues {

    public ItemDropDown(OrderHost hostActivity, ArrayList<TifValue> tifs, View tifContainer,
            int isOptionAndSymbolTypeId, int isRegularSymbolId, int showTifHeaderId, final OrderFieldEditor.ItemCallback spinnerListener,
            String accountId) {
        super(hostActivity, tifs, tifContainer, isOptionAndSymbolTypeId, isRegularSymbolId, showTifHeaderId, spinnerListener, accountId);
    }

    @Override
    protected int getFocusRequesterId() {
        return 0;
    }

    @Override
    public String getDisplayValue() {
        // Expects a selected value whose type has a name.
        return ((TifValue) getValue()).getType().getName();
    }

    @Override
    public Object findValue(String name) {
        // Returns null when no item matches, so callers must handle a missing TIF.
        return findItem(name);
    }

    public TifValue findItem(String name) {
        for (TifValue current : getItems()) {
            // The first item whose type name matches wins, so duplicate names resolve to the
            // earlier item.
            if (Logger.isEqual(current.getType().getName(), name)) {
                return current;
            }
        }
        return null;
    }
}
