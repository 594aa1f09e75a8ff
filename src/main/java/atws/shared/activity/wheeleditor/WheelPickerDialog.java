/*
 * Maps a decimal wheel onto the integer-based wheel dialog. createDialog divides the start value
 * by the step and rounds it to an int, which is passed in IntegerInitValues with step 1. On
 * confirm, the chosen integer is multiplied by the step before the ValueListener gets it. The
 * anonymous subclass installs a DoubleWheelPicker that uses the caller's step, format and range.
 * The dialog is shown after a 110 ms delay posted on the activity's decor view and is returned
 * before it appears.
 */
package atws.shared.activity.wheeleditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import atws.shared.ui.component.DoubleWheelPicker;

import java.text.DecimalFormat;

public class WheelPickerDialog extends WheelDropDownDialog {

    public interface ValueListener {

        /**
         * Receives the dialog and the decimal value rebuilt from the wheel's integer choice.
         */
        void onValueSelected(DialogInterface dialog, Double value);
    }

    public WheelPickerDialog(Activity activity, Intent intentIn, WheelEditorDialog.ConfirmListener listener, ViewGroup windowHolder, View anchorView) {
        super(activity, intentIn, listener, windowHolder, anchorView);
    }

    public static Dialog createDialog(Activity aActivity, double value, final double step, double minValue, double maxValue, DecimalFormat format, final ValueListener listener, ViewGroup windowHolder, View anchorView) {
        Intent intentln = new Intent();
        // For example, value 1.25 with step 0.01 gives round(125.0) = 125. Double.MAX_VALUE is
        // mapped to Integer.MAX_VALUE instead of being divided. The index is the first int
        // argument, so it becomes the minimum value field, with step 1.
        intentln.putExtra("atws.activity.wheeleditor.intwheelcurvalue", new IntegerInitValues(null, null, (int) Math.round(value != Double.MAX_VALUE ? (value / step) : Integer.MAX_VALUE), 1));
        WheelEditorDialog.ConfirmListener confirmListener = new WheelEditorDialog.ConfirmListener() {
            @Override
            public void onConfirmed(DialogInterface dialog, Integer newValue) {
                dialog.dismiss();
                // Multiplies back, so 125 * 0.01 gives about 1.25, subject to binary
                // floating-point rounding.
                double dVal = newValue * step;
                listener.onValueSelected(dialog, dVal);
            }
        };

        final WheelPickerDialog picker = new WheelPickerDialog(aActivity, intentln, confirmListener, windowHolder, anchorView) {
            @Override
            protected void setupWheel(ViewGroup wheelRoot) {
                // The wheel gets the caller's step, format and minimum and maximum, so display and
                // limits match the editing field.
                DoubleWheelPicker wheel = new DoubleWheelPicker(wheelRoot, step);
                wheel.setFormat(format);
                wheel.setMinValue(minValue);
                wheel.setMaxValue(maxValue);

                setWheel(wheel);
            }
        };

        //Show the dialog after a short delay.
        aActivity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                picker.show();
            }
        }, 110);

        return picker;
    }
}
