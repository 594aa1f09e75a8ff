/*
 * Order entry field for a decimal number. Values are formatted and parsed with a fixed US-symbol
 * DecimalFormat. Typed text is parsed through DoubleWheelPicker.parseNumber, and the plus/minus
 * steps use a fixed step of 0.01 through clamped add and subtract. showEditor opens a
 * WheelPickerDialog only when no dialog is already held, starting from the current value or 0,
 * with range 0 to Double.MAX_VALUE. The value chosen there is passed to applyValue. The launch
 * intent carries a DoubleInitValues with the current value (0 when null) and the same step.
 */
package atws.shared.activity.wheeleditor;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.connection.util.StringUtils;

import atws.shared.AppResources;
import atws.shared.activity.orders.OrderFieldEditor;
import atws.shared.activity.orders.OrderEntryDataHolder;
import atws.shared.activity.orders.OrderNumericItem;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;
import atws.shared.ui.component.DoubleWheelPicker;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

public class DoubleWheelEditor extends OrderNumericItem {
    private final static Double ZERO = 0.0;

    private final ViewGroup container;
    /**
     * The same 0.01 is used for stepping, as the wheel step, as the DoubleInitValues step, and as
     * the fallback when typed text has no current edit value.
     */
    private Double step = 0.01;
    private DecimalFormat format;

    public DoubleWheelEditor(ViewGroup aContainer,
            OrderEntryDataHolder aOrder,
            Activity aActivity,
            ArrayList aFragmentsList,
            View aTopView,
            int aPreviewContainerId,
            int aEditorBtnViewId,
            int aEditorBtnTextViewId,
            int aPreviewTextViewId,
            int aFieldLabel,
            int aCommentLabelId,
            OrderFieldEditor.ItemCallback aCallback)
    {
        super(aOrder, aActivity, aFragmentsList, aTopView, aPreviewContainerId, aEditorBtnViewId, aEditorBtnTextViewId, aPreviewTextViewId, aFieldLabel, aCommentLabelId, aCallback);
        container = aContainer;

        format = new DecimalFormat();
        // US symbols force '.' as the decimal separator for both display and parsing, whatever the
        // device locale.
        format.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));

        // FLOOR rounds toward negative infinity at the last shown digit, so a displayed value is
        // never larger than the stored one. With the settings below, 5 shows as "5.00" and 0.5 as
        // "0.50", with no grouping separators.
        format.setRoundingMode(RoundingMode.FLOOR);
        format.setMinimumIntegerDigits(1);
        format.setMinimumFractionDigits(2);
        format.setGroupingUsed(false);

        EditText editTextWidget = getEditText();
        if (editTextWidget != null) {
            // The keyboard offers digits, a sign and a decimal point, matching allowsNegative and
            // allowsFraction below.
            editTextWidget.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
    }

    /**
     * Both flags are passed to the clamped add and subtract in stepValue, so subclasses can
     * restrict stepping to whole or non-negative values.
     */
    protected boolean allowsFraction() {return true;}

    //Allows or not negative values
    protected boolean allowsNegative() {return true;}

    @Override
    protected int getHiddenFocusRequesterId() {
        return AppResources.IdRes.hidden_focus_requester;
    }

    @Override
    protected Intent createLaunchIntent(Activity activity) {
        Intent intentln = new Intent(activity, ServiceLocator.getActivityClassProvider().getActivity());
        intentln.putExtra("atws.activity.wheeleditor.hasMktData", true);
        // A null current value is sent as 0; the short DoubleInitValues constructor also makes the
        // step the initial current value.
        final Double curvalue = (Double) getValue();
        intentln.putExtra("atws.activity.wheeleditor.intwheelcurvalue", new DoubleInitValues(getOrder().getFragmentTag(),
                StringResources.getString(AppResources.StringRes.WHEEL_CONFIRMATION_ORDER), curvalue != null ? curvalue : 0d, step));
        return intentln;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void applyTypedText(String aText) {
        Double d = (Double) getEditValue();
        // With no current edit value the fallback is the step, so empty or unparsable text falls
        // back to 0.01 if parseNumber uses the default.
        final Double defaultValue = (d == null) ? step : d;

        Double value = DoubleWheelPicker.parseNumber(aText, defaultValue, null);
        applyValue(value);
    }

    @Override
    protected Object parseValue(String aValue) {
        return parseDouble(aValue);
    }

    @Override
    public String formatValue(Object aValue) {
        return formatValue((Double) aValue);
    }

    @Override
    protected void stepValue(boolean increase) {
        Double value = (Double) getEditValue();
        // An empty field counts as zero, so the first increase from empty applies 0 + 0.01.
        if (value == null) {
            value = ZERO;
        }

        double newValue = increase
                ? DoubleWheelPicker.addClamped(value, step, allowsFraction(), allowsNegative())
                : DoubleWheelPicker.subtractClamped(value, step, allowsFraction(), allowsNegative());

        applyValue(newValue);
    }

    @Override
    protected void showEditor(Activity aActivity, View anchorView) {
        // Only one wheel dialog is opened at a time; a held dialog suppresses a new one.
        if (getDialog() == null) {
            WheelPickerDialog.ValueListener l = new WheelPickerDialog.ValueListener() {

                @Override
                public void onValueSelected(DialogInterface dialog, Double value) {
                    // The dialog is closed before the value is applied.
                    dialog.dismiss();
                    applyValue(value);
                }

            };

            final Double curvalue = (Double) getValue();
            // A null or invalid current value starts the wheel at 0. The range is 0 to
            // Double.MAX_VALUE, and the field's format is reused.
            Dialog dialog = WheelPickerDialog.createDialog(aActivity, isValidValue(curvalue)? curvalue : 0d, step, 0, Double.MAX_VALUE, format, l, container, anchorView);
            showDialog(dialog);
        }
    }

    @Override
    public void setValue(Object aValue) {
    }

    @Override
    public boolean isValueValid(Object aValue) {
        Double value = (Double) aValue;
        return isValidValue(value);
    }

    public String formatValue(Double aValue) {
        if (aValue == null)
            return "";

        return format.format(aValue);
    }

    protected Double parseDouble(String aText) {
        Double value;
        try {
            // nullToEmpty turns null into "", which makes DecimalFormat.parse throw ParseException
            // and yields 0. Parsing stops at the first character it cannot use, so "12.5x" gives
            // 12.5, while "abc" gives 0.
            value = format.parse(StringUtils.nullToEmpty(aText).trim()).doubleValue();
        } catch (NumberFormatException e) {
            value = ZERO;
        } catch (ParseException e) {
            value = ZERO;
        }

        return value;
    }

    public boolean isValidValue(Double aValue) {
        // Delegates to the inherited isValidNumber, which also decides whether showEditor starts
        // from the current value.
        return isValidNumber(aValue);
    }

}
