/*
 * Edits an integer order field: typed text, the step buttons and a wheel drop-down all end in
 * setValue, and Integer.MAX_VALUE serves as the unset marker that parsing produces on bad input
 * and validation rejects. Stepping moves the current value by the wheel range, rounded by
 * IntegerWheelController and capped at getMaxValue. showEditor packs an IntegerInitValues into an
 * Intent under the key the wheel dialog reads and opens the dialog that createDialog returns. It
 * stores that dialog, so a second call does nothing while one exists. The dialog's confirm
 * callback dismisses it and writes the chosen value.
 */
package atws.shared.activity.wheeleditor;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import utils.Logger;

import atws.shared.AppResources;
import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderField;
import atws.shared.activity.orders.OrderFieldEditor;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;
import atws.shared.ui.component.IntegerWheelController;

import java.util.List;

public abstract class IntegerWheelEditor extends OrderField<Integer> {

    /**
     * Step size for the step buttons and the wheel; it stays 100 unless a subclass calls
     * setWheelRange.
     */
    private Integer wheelRange = 100;
    /**
     * Upper cap applied after each step in stepValue.
     */
    private Integer maxValue = Integer.MAX_VALUE;
    /**
     * Handed to the drop-down dialog as the view it is placed within.
     */
    private final ViewGroup container;

    @Override protected Integer parseValue(String str) {
        return parseInteger(str);
    }

    @Override protected String formatValue(Integer val) {
        return toText(val);
    }

    @Override public boolean isValueValid(Integer val) {
        return isValidValue(val);
    }

    public IntegerWheelEditor(ViewGroup containerView, OrderEntryDataHolder orderEntryFragment, Activity activity, List orderFields, View orderEntryView,
                              int fieldKey, int resHintId, int resNameId, int valueFieldId, int valueTextViewId, int valueEditViewId, OrderFieldEditor.ItemCallback callback) {
        super(orderEntryFragment, activity, orderFields, orderEntryView, fieldKey, resHintId, resNameId, valueFieldId, valueTextViewId, valueEditViewId, callback);
        this.container = containerView;
    }

    protected Integer getWheelRange() {
        return wheelRange;
    }

    protected Integer getMaxValue() {
        return maxValue;
    }

    protected void setWheelRange(int wheelRange) {
        this.wheelRange = wheelRange;
    }

    protected boolean isWrapEnabled() {
        return false;
    }

    @Override protected int getHiddenFocusRequesterId() {
        return AppResources.IdRes.hidden_focus_requester;
    }

    @Override protected void applyTypedText(String text) {
        final Integer currentVal = getCurrentValue();
        // A null current value is replaced by 0 before it is passed to parseIntOrDefault along
        // with the typed text.
        int cur = currentVal != null ? currentVal : 0;
        final int newVal = IntegerWheelController.parseIntOrDefault(text, cur);
        setValue(newVal);
    }

    @Override protected void stepValue(boolean increase) {
        final Integer currentVal = getCurrentValue();
        int cur = currentVal != null ? currentVal : 0;
        // Both directions pass the wheel range as the step and as the second argument; only the
        // decrease path takes isWrapEnabled, which is false unless overridden.
        int range = getWheelRange();

        int maxVal = getMaxValue();

        int nextVal;
        if (increase) {
            nextVal = IntegerWheelController.roundUpToStep(cur, range, range);
        } else {
            nextVal = IntegerWheelController.roundToStep(cur, range, range, isWrapEnabled());
        }

        // Any result at or above getMaxValue is replaced by it; with the default cap only a result
        // equal to Integer.MAX_VALUE is affected.
        nextVal = nextVal >= maxVal ? maxVal : nextVal;
        setValue(nextVal);
    }

    protected IntegerInitValues createInitValues() {
        final Integer val = getValue();
        // Both null and the unset marker open the wheel at 0; the minimum and step slots are
        // passed as null.
        final int initialValue = (val != null) && isValidValue(val) ? val : 0;
        return new IntegerInitValues(null, null, initialValue, getWheelRange());
    }

    @Override public void onStart() {
        super.onStart();
    }

    @Override protected void showEditor(Activity activity, final View ignore) {
        // A dialog already stored by setDialog blocks another one, so repeated taps open only one
        // editor.
        if (getDialog() != null) return;

        final Intent intent = new Intent();
        // The key must match the one the WheelEditorDialog constructor reads back.
        intent.putExtra("atws.activity.wheeleditor.intwheelcurvalue", createInitValues());

        final WheelEditorDialog dialog = createDialog(activity, intent, new WheelEditorDialog.ConfirmListener() {
            @Override
            public void onConfirmed(DialogInterface dialog, Integer value) {
                dialog.dismiss();
                setValue(value);
            }
        }, container, ignore);

        setDialog(dialog);
        dialog.show();
    }


    /**
     * Factory hook for subclasses; the default is a drop-down anchored to the tapped view and
     * placed within main.
     */
    protected WheelEditorDialog createDialog(final Activity activity, final Intent intent,
                                             final WheelEditorDialog.ConfirmListener confirmListener,
                                             final ViewGroup main, final View anchor) {
        return new WheelDropDownDialog(activity, intent,
                confirmListener, main, anchor);
    }


    protected Integer parseInteger(final String input) {
        // Integer.MAX_VALUE is the unset marker, so a non-numeric string such as "12a" yields a
        // value that isNotUnset rejects, while empty input yields 0.
        final int parseError = Integer.MAX_VALUE;
        if (Logger.isEmpty(input)) return 0;
        try {
            return Integer.parseInt(Logger.nullToEmpty(input).trim());
        } catch (NumberFormatException e) {
            return parseError;
        }
    }

    protected String toText(final Integer value) {
        return value == null ? "" : value.toString();
    }

    /**
     * Targets the activity class the service locator supplies for integer wheels and flags the
     * launch as having market data.
     */
    @Override protected Intent createLaunchIntent(final Activity context) {
        final Intent intent = new Intent(context, ServiceLocator.getActivityClassProvider().getIntegerWheelClass());
        intent.putExtra("atws.activity.wheeleditor.hasMktData", true);
        // Unlike createInitValues, this passes getValue() as is, even when it is the unset marker;
        // only a null value is passed as 0. It also adds the order context step and the confirmation text.
        final Integer val = getValue();
        intent.putExtra("atws.activity.wheeleditor.intwheelcurvalue", new IntegerInitValues(
                getOrderContext().getStepValue(),
                StringResources.getString(AppResources.StringRes.WHEEL_CONFIRMATION_ORDER), val != null ? val : 0, getWheelRange()));
        return intent;
    }

    public boolean isValidValue(final Integer chosenValue) {
        return isNotUnset(chosenValue);
    }

    /**
     * Compares val with a boxed Integer.MAX_VALUE through Logger.areEqual and negates the result.
     */
    public static boolean isNotUnset(final Integer val) {
        return !Logger.areEqual(Integer.valueOf(Integer.MAX_VALUE), val);
    }
}
