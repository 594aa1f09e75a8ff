/*
 * Thin adapter that lets a double wheel editor answer DropDownValues lookups. A name is parsed as
 * a number rather than matched against a list, and the display text comes from the editor's own
 * toText formatting. Every constructor argument is forwarded unchanged to the base editor.
 */
package atws.shared.activity.closeallpositions;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderFieldEditor;
import atws.shared.activity.wheeleditor.DoubleWheelEditor;

import java.util.ArrayList;

/**
 * Double wheel editor whose values can be looked up by name.
 */
public class DoubleDropDown extends DoubleWheelEditor implements DropDownValues {
    @Override
    public Object findValue(String name) {
        // The name is treated as numeric text and handed to the base editor's parseDouble.
        return parseInput(name);
    }

    public DoubleDropDown(ViewGroup container, OrderEntryDataHolder orderDataHolder, Activity activity, ArrayList initValues,
            View dataProvider, int width, int capId, int capDropDownId, int capEditorId, int zeroId, int infinityId, OrderFieldEditor.ItemCallback callback) {
        super(container, orderDataHolder, activity, initValues, dataProvider, width, capId, capDropDownId, capEditorId, zeroId, infinityId, callback);
    }

    @Override
    protected int getFocusRequesterId() {
        // Zero is used as the focus requester id, the same value the other dropdowns here return.
        return 0;
    }

    @Override
    public String getDisplayValue() {
        // Expects the current value to be a Double.
        return toText(((Double) getValue()));
    }

    public Double parseInput(String input) {
        return parseDouble(input);
    }
}
