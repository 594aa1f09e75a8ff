/*
 * Edits an order's display size, with null and Integer.MIN_VALUE meaning show all, 0 meaning
 * hidden, and Integer.MAX_VALUE shown as a single space. parseInteger and toText map between those
 * labels and values, and setText puts a label in the hint with an empty text box, so
 * getDisplayText and applyTypedText read the hint back when nothing is typed. setIntegerValue
 * keeps the stored value when the new size exceeds the order quantity. Stepping moves from show
 * all to hidden and back before numbers apply, and the wheel dialog is launched with MIN_VALUE
 * standing for null.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import atws.shared.AppResources.ColorRes;
import atws.shared.AppResources.IdRes;
import atws.shared.AppResources.StringRes;
import atws.shared.activity.wheeleditor.DropDownWheelEditorDialog;
import atws.shared.activity.wheeleditor.IntegerInitValues;
import atws.shared.activity.wheeleditor.WheelEditorDialog;
import atws.shared.services.ServiceLocator;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;
import messages.fix.FixTags;
import app.order.rules.OrderParamKey;
import app.order.rules.OrderRow;
import utils.Logger;

import java.util.ArrayList;

/**
 * The display size field of the order dialog.
 */
public class DisplaySizeItem extends OrderParamItemQty {
    /**
     * The labels are also matched when parsing typed text, after trimming.
     */
    public final static String SHOW_ALL_TEXT = StringResources.getString(StringRes.SHOW_ALL);
    public final static String HIDDEN_TEXT = StringResources.getString(StringRes.HIDDEN);

    @Override
    public Integer parseValue(String text) {
        return parseInteger(text);
    }

    @Override
    protected String formatValue(Integer value) {
        return toText(value);
    }

    @Override
    public void setValue(Integer value) {
        setIntegerValue(value);
    }

    @Override
    protected boolean isWrapEnabled() {
        return true;
    }

    @Override
    protected int getHiddenFocusRequesterId() {
        return IdRes.hidden_focus_requester_display;
    }

    public DisplaySizeItem(OrderEntryDataHolder orderDataHolder, Activity activity, ArrayList<Integer> list,
                                 View parent, int boundParentId, OrderFieldEditor.ItemCallback callback) {
        super(orderDataHolder, activity, list, parent, boundParentId, IdRes.DisplayDropDown, IdRes.DisplayEditor, IdRes.DisplayMinus, IdRes.DisplayPlus, callback);
        getEditText().setHintTextColor(ViewUtils.getColor(activity, ColorRes.primary_text));
    }

    @Override
    public OrderParamKey getParamType() {
        return OrderEntryDataHolder.displaySizeKey;
    }

    @Override
    public Integer parseInteger(String str) {
        String normalized = normalizeText(str);
        // Empty input or the trimmed show-all label parses to null; the hidden label parses to 0,
        // and anything else goes to the superclass parser.
        if (Logger.isEmpty((CharSequence) str) || Logger.areEqual(normalized, SHOW_ALL_TEXT.trim())) {
            return null;
        }
        if (Logger.areEqual(normalized, HIDDEN_TEXT.trim())) {
            return 0;
        }

        return super.parseInteger(normalized);
    }

    @Override
    protected String toText(Integer value) {
        // Reverse of parseInteger: null or MIN_VALUE gives show all, 0 gives hidden, and MAX_VALUE
        // gives a single space.
        if (value == null || value == Integer.MIN_VALUE) {
            return SHOW_ALL_TEXT;
        }
        if (value == 0) {
            return HIDDEN_TEXT;
        }
        if (value == Integer.MAX_VALUE) {
            return " ";
        }

        return super.toText(value);
    }

    @Override
    protected void setText(String text) {
        // The three special labels go in as hint with an empty box, so typing starts from blank
        // rather than editing the label.
        if (Logger.areEqual(text, SHOW_ALL_TEXT) || Logger.areEqual(text, HIDDEN_TEXT) || Logger.areEqual(text, " ")) {
            EditText editText = getEditText();
            editText.setText(null);
            editText.setHint(text);
            refreshField();
        } else {
            super.setText(text);
        }
    }

    @Override
    protected void updateDisplay() {
        refreshField();
    }

    @Override
    protected String getDisplayText() {
        EditText editText = getEditText();
        String text = editText.getText().toString();
        CharSequence hint = editText.getHint();
        // A blank box with a non-empty hint displays the hint, which is where setText put the
        // special label.
        if (Logger.isEmpty((CharSequence) normalizeText(text)) && hint != null && !Logger.isEmpty((CharSequence) hint.toString())) {
            text = hint.toString();
        } else {
            text = super.getDisplayText();
        }
        return text;
    }

    @Override
    public void bindOrderValue(Object value) {
        // The row's price carries the size here: an Integer is used as is, a String is parsed, and
        // text that does not parse adds a null item, which reads as show all.
        Object price = ((OrderRow) value).getPrice();
        if (price instanceof Integer) {
            addItem((Integer) price);
        } else {
            try {
                addItem(Integer.parseInt((String) price));
            } catch (NumberFormatException e) {
                addItem((Integer) null);
            }
        }
    }

    @Override
    protected Intent createLaunchIntent(Activity context) {
        Intent intent = new Intent(context, ServiceLocator.getActivityClassProvider().getDisplayWheelClass());
        Integer value = (Integer) getValue();
        intent.putExtra("atws.activity.wheeleditor.hasMktData", true);
        // A null value is passed to the wheel as Integer.MIN_VALUE, the show-all sentinel.
        intent.putExtra("atws.activity.wheeleditor.intwheelcurvalue", new IntegerInitValues(
                getParamType().getKeyName(), StringResources.getString(StringRes.WHEEL_CONFIRMATION_ORDER),
                (value == null) ? Integer.MIN_VALUE : value, getWheelRange()));
        return intent;
    }

    @Override
    public void onStart() {
        setValue(getDataHolder().getDisplaySize());
    }

    @Override
    protected void applyTypedText(String userText) {
        Integer currentValue = (Integer) getStoredValue();
        // Empty input falls back to the hint, so leaving the box empty keeps the label on show;
        // for example, hint hidden parses to 0.
        if (Logger.isEmpty((CharSequence) userText)) {
            CharSequence hint = getEditText().getHint();
            if (hint != null && !Logger.isEmpty((CharSequence) hint.toString())) {
                userText = hint.toString();
            }
        }
        Integer num = parseInteger(userText);
        // A parse result that fails isValidValue leaves the stored value in place; null ends up
        // stored as MIN_VALUE.
        if (isValidValue(num)) {
            currentValue = num;
        }

        setIntegerValue((currentValue != null) ? currentValue : Integer.MIN_VALUE);
    }

    /**
     * A display size that was given: neither show all (MIN_VALUE) nor unset (MAX_VALUE).
     */
    public static boolean isSpecified(Integer displaySize) {
        return displaySize != null && displaySize != Integer.MIN_VALUE && displaySize != Integer.MAX_VALUE;
    }

    public void setIntegerValue(Integer newDisplaySize) {
        // Example: quantity 100 and new size 150 keeps the stored value, while 50 is set; null,
        // MIN_VALUE and MAX_VALUE always pass through.
        Integer quantity = getDataHolder().quantity();
        // a display size above the order quantity keeps the stored value
        super.setValue((quantity != null && newDisplaySize != null && newDisplaySize != Integer.MAX_VALUE
                && newDisplaySize != Integer.MIN_VALUE && quantity < newDisplaySize)
                ? (Integer) getStoredValue()
                : newDisplaySize);
    }

    @Override
    public String getSummaryText() {
        Integer value = (Integer) getValue();
        // Every sentinel, including MAX_VALUE, summarises as the show-all label.
        return (value == null || value == Integer.MAX_VALUE || value == Integer.MIN_VALUE) ? toText(null) : super.getSummaryText();
    }

    @Override
    protected WheelEditorDialog createDialog(Activity activity, Intent intent, WheelEditorDialog.ConfirmListener listener,
                                             ViewGroup fieldsContainer, View target) {
        return new DropDownWheelEditorDialog(activity, intent, listener, fieldsContainer, this, target);
    }

    @Override
    protected IntegerInitValues createInitValues() {
        Integer value = (Integer) getValue();
        // The wheel starts at 0 when the value is null or fails isValidValue, with the order
        // quantity passed along.
        return new IntegerInitValues(null, null,
                ((value == null || !isValidValue(value)) ? 0 : value), getMaxValue(), getDataHolder().quantity());
    }

    @Override
    protected void stepValue(boolean increased) {
        Integer currentValue = (Integer) getStoredValue();
        // From show all, stepping up goes to hidden and stepping down does nothing; from hidden,
        // stepping down returns to show all; every other case uses the superclass step.
        if (currentValue == null || currentValue == Integer.MIN_VALUE) {
            if (increased) {
                applyTypedText(DisplaySizeItem.HIDDEN_TEXT);
            }
        } else if (currentValue == 0 && !increased) {
            applyTypedText(SHOW_ALL_TEXT);
        } else {
            super.stepValue(increased);
        }
    }

    @Override
    protected boolean onClearRequested() {
        // Clearing adds a null item, which reads as show all, and returns false.
        addItem((Integer) null);
        return false;
    }

    @Override
    public int getMessageId() {
        return FixTags.DISPLAY_SIZE.getTagId();
    }
}
