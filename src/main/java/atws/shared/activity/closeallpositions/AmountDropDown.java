/*
 * Drives a "close X percent" amount field on top of the integer wheel editor, working without an
 * order data holder. Typed or looked-up text runs through parseAmount and then clampValue, so
 * every parsed value lands in 1..getMaxValue(). toText shows the bare number while the text field
 * has focus and the formatted percent label otherwise. A TextWatcher given to the constructor is
 * attached to the editor after the base class builds it.
 */
package atws.shared.activity.closeallpositions;

import android.app.Activity;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import utils.Logger;

import atws.shared.AppResources;
import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderFieldEditor;
import atws.shared.activity.wheeleditor.IntegerInitValues;
import atws.shared.activity.wheeleditor.IntegerWheelEditor;
import atws.shared.resources.StringResources;
import atws.shared.ui.component.IntegerWheelController;

import java.util.List;
import java.util.UnknownFormatConversionException;

/**
 * Amount field in close all positions is a kind of Integer wheel editor in the following way:
 * 1. wheel has range 25 - 100
 * 2. text field is between 1 and 100
 */
public class AmountDropDown extends IntegerWheelEditor implements DropDownValues {
    /**
     * Loaded once when the class is initialised and used by toText as a String.format pattern with
     * the number as its single argument.
     */
    private static final String valueFormat = StringResources.get(AppResources.StringRes.CLOSE_X_PERCENT);

    @Override
    protected OrderEntryDataHolder dataHolder() {
        // The constructor hands the base class a null data holder, so any call that reaches this
        // method fails at once.
        throw new UnsupportedOperationException("Method dataHolder() is not supported in AmountDropDown");
    }

    @Override
    protected Integer parseValue(String valueString) {
        return parseInteger(valueString);
    }

    @Override
    protected String formatValue(Integer value) {
        return toText((Integer) value);
    }

    @Override
    public Object findValue(String name) {
        // Any name string is accepted, for example "abc" becomes 1 rather than null.
        return parseInput(name);
    }

    public AmountDropDown(ViewGroup container, Activity activity, List<Integer> initValues, View dataProvider, OrderFieldEditor.ItemCallback callback,
            TextWatcher watcher) {
        super(container, null, activity, initValues, dataProvider, Integer.MAX_VALUE, AppResources.IdRes.cap_value, AppResources.IdRes.cap_dropdown, AppResources.IdRes.cap_editor,
                Integer.MAX_VALUE, Integer.MAX_VALUE, callback);
        // Runs after super() so the edit text exists; with a null editor or null watcher nothing
        // is attached.
        EditText editor = getEditText();
        if (editor != null && watcher != null) {
            editor.addTextChangedListener(watcher);
        }
    }


    /**
     * WARN: don't mix up getWheelRange() and getMaxValue() in these methods!
     */
    @Override
    protected Integer getMaxValue() {
        // Upper bound used by clampValue, so a parsed 250 becomes 100.
        return 100;
    }


    @Override
    protected Integer getWheelRange() {
        // Also the value applyTypedText falls back to when the typed text does not parse and there
        // is no current value.
        return 25;
    }

    @Override
    protected int getHiddenFocusRequesterId() {
        return AppResources.IdRes.hidden_focus_requester;
    }

    @Override
    protected int getFocusRequesterId() {
        return 0;
    }

    @Override
    protected void applyTypedText(String typed) {
        Integer currentValue = (Integer) getCurrentValue();
        // Unparsable input keeps the current value, or 25 if there is none, instead of resetting
        // to 1.
        int fallback = IntegerWheelController.parseIntOrDefault(typed, currentValue != null ? currentValue : getWheelRange());
        setValue(clampValue(fallback));
    }

    @Override
    protected String toText(Integer value) {
        try {
            EditText edit = getEditText();
            boolean isEditing = edit != null && edit.hasFocus();
            // Null gives an empty string; a focused editor shows "40" so the user edits only
            // digits.
            return value == null ? "" : isEditing ? value.toString() : String.format(valueFormat, value.toString());
        } catch (UnknownFormatConversionException ignore) {
            // Reached only for a non-null value, so the fallback is the bare number.
            return value.toString();
        }
    }

    @Override
    public String getDisplayValue() {
        return ((Integer) getValue()).toString();
    }

    public Integer parseInput(String input) {
        return parseInteger(input);
    }

    @Override
    protected IntegerInitValues createInitValues() {
        // Seeds the wheel with the current value; reading it as an Integer expects a value to be
        // set already.
        return new IntegerInitValues(null, null, ((Integer) getValue()).intValue(), 25, 25, 100);
    }

    @Override
    protected Integer parseInteger(String str) {
        // Example: "75%" gives 75, "" gives 0 and then 1.
        return clampValue(parseAmount(str));
    }

    private Integer clampValue(Integer value) {
        // Zero, negative and null all become 1, and anything above the maximum becomes the
        // maximum.
        return (value == null || value < 1) ? 1 : Math.min(value, getMaxValue());
    }

    private static Integer parseAmount(String amount) {
        Integer result;
        try {
            // Every non-digit is removed before parsing, so "-5" reads as 5 and "1,000" as 1000.
            result = Integer.parseInt(Logger.nullToEmpty(amount).replaceAll("[\\D]", ""));
        } catch (NumberFormatException exc) {
            // Empty input, or too many digits for an int, lands here, and clampValue then turns
            // the 0 into 1.
            result = 0;
        }

        return result;
    }

    @Override
    public void onValueChanged(Object newValue) {
        // do nothing
    }
}
