package atws.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.order.rules.OrderParamKey;
import app.order.rules.OrderRow;

import java.util.List;

/**
 * An order field edited as text: its edit text (or value text), a drop-down wheel, a full wheel
 * editor and the minus and plus step buttons. Typed text is applied when the user is done with
 * the field; the buttons step the value.
 */
public abstract class OrderField<T> extends OrderFieldEditor<T> {
    private final OrderEntryDataHolder dataHolder;
    private final View dropDownView;
    private final View editorView;
    private final View minusView;
    private final View plusView;
    private Dialog dialog;

    public OrderField(OrderEntryDataHolder dataHolder, Activity activity, List<T> items, View parentView, int editId,
                      int valueTextId, int dropDownId, int editorId, int minusId, int plusId, ItemCallback callback) {
        super(activity, items, parentView, editId, valueTextId, callback);
        this.dataHolder = dataHolder;
        dropDownView = find(parentView, dropDownId);
        editorView = find(parentView, editorId);
        minusView = find(parentView, minusId);
        plusView = find(parentView, plusId);
        bindControls(activity);
        updateDisplay();
    }

    private static View find(View parent, int id) {
        return (parent != null && id != Integer.MAX_VALUE && id != View.NO_ID) ? parent.findViewById(id) : null;
    }

    private void bindControls(final Activity activity) {
        final EditText edit = getEditText();
        if (edit != null) {
            edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                            || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        applyTypedText(edit.getText().toString());
                    }
                    return false;
                }
            });
            edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean hasFocus) {
                    if (!hasFocus && isEnabledNow()) {
                        applyTypedText(edit.getText().toString());
                    }
                    onFocusChanged(hasFocus);
                }
            });
        }
        if (minusView != null) {
            minusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabledNow()) {
                        stepValue(false);
                    }
                }
            });
        }
        if (plusView != null) {
            plusView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabledNow()) {
                        stepValue(true);
                    }
                }
            });
        }
        if (dropDownView != null) {
            dropDownView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabledNow()) {
                        showEditor(activity, view);
                    }
                }
            });
        }
        if (editorView != null) {
            editorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEnabledNow()) {
                        Intent intent = createLaunchIntent(activity);
                        if (intent != null) {
                            activity.startActivityForResult(intent, getMessageId());
                        }
                    }
                }
            });
        }
    }

    public OrderEntryDataHolder getDataHolder() {
        return dataHolder;
    }

    protected OrderEntryDataHolder dataHolder() {
        return dataHolder;
    }

    protected OrderEntryDataHolder getOrderContext() {
        return dataHolder;
    }

    protected OrderRow getOrderRow() {
        return dataHolder != null ? dataHolder.getOrderRow() : null;
    }

    @Override
    public View getEditorView() {
        return editorView != null ? editorView : super.getEditorView();
    }

    protected View getDropDownView() {
        return dropDownView;
    }

    // ---- text

    public boolean isValueValid(T value) {
        return isValidValue(value);
    }

    protected static String normalizeText(String text) {
        return text != null ? text.trim() : "";
    }

    /**
     * The text in the field as the user typed it.
     */
    protected String getRawText() {
        EditText edit = getEditText();
        if (edit != null) {
            return edit.getText().toString();
        }
        TextView text = getTextView();
        return text != null && text.getText() != null ? text.getText().toString() : "";
    }

    protected String getDisplayText() {
        return getRawText();
    }

    public String getSummaryText() {
        return valueText();
    }

    protected void setDisplayText(String text) {
        setText(text);
    }

    protected void setText(String text) {
        EditText edit = getEditText();
        TextView view = edit != null ? edit : getTextView();
        if (view != null && !text.equals(view.getText().toString())) {
            view.setText(text);
        }
    }

    /**
     * Shows the value as text.
     */
    protected void updateDisplay() {
        refreshField();
    }

    @Override
    protected void setSelection(T value) {
        updateDisplay();
    }

    /**
     * The value's text goes into the field unless the field shows it already (a field may show it as its hint).
     */
    @Override
    public void refreshField() {
        T value = getValue();
        String text = value != null || isValueStored() ? formatValue(value) : "";
        if (!text.equals(getDisplayText())) {
            setText(text);
        }
    }

    @Override
    public void onDataChanged() {
        super.onDataChanged();
        boolean enabled = isEnabledNow();
        for (View view : new View[]{dropDownView, editorView, minusView, plusView}) {
            if (view != null) {
                view.setEnabled(enabled);
            }
        }
    }

    /**
     * A field of the order's prices and sizes shows while the form's order type uses it.
     */
    @Override
    public void updateVisibility() {
        OrderEntryDataHolder form = getDataHolder();
        OrderParamKey key = paramKey();
        if (form != null && key != null) {
            setVisible(isUsedBy(form, key));
        }
    }

    private static boolean isUsedBy(OrderEntryDataHolder form, OrderParamKey key) {
        if (key == OrderEntryDataHolder.limitPriceKey) {
            return form.hasLimitPrice();
        } else if (key == OrderEntryDataHolder.stopPriceKey) {
            return form.hasStopPrice();
        } else if (key == OrderEntryDataHolder.trailingAmountKey) {
            return form.isTrailing();
        } else if (key == OrderEntryDataHolder.triggerPriceKey) {
            return form.usesTriggerPrice();
        } else if (key == OrderEntryDataHolder.relOffsetKey || key == OrderEntryDataHolder.relPrcOffsetKey) {
            return form.isRelative();
        } else if (key == OrderEntryDataHolder.lmtOffsetKey) {
            return form.isTrailingStopLimit();
        } else if (key == OrderEntryDataHolder.displaySizeKey) {
            return form.hasDFlag();
        }
        return true;
    }

    @Override
    protected void updateVisibility(boolean showTextView) {
        // the text is the control here
    }

    // ---- editing

    /**
     * Applies the value as the user set it: stores it and tells the callback.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void applyValue(Object value) {
        if (value instanceof OrderRow) {
            super.applyValue(value);
        } else {
            onUserValue((T) value);
        }
    }

    /**
     * The user is done with the typed text.
     */
    protected void applyTypedText(String text) {
        applyText(text);
    }

    protected void applyText(String text) {
        T value = parseValue(normalizeText(text));
        if (isValidValue(value)) {
            applyValue(value);
        } else {
            updateDisplay();
        }
    }

    protected void stepValue(boolean up) {
        stepPrice(up);
    }

    protected void stepPrice(boolean up) {
    }

    /**
     * Opens the drop-down wheel under the field.
     */
    protected void showEditor(Activity activity, View anchor) {
        showPriceEditor(activity, anchor);
    }

    protected void showPriceEditor(Activity activity, View anchor) {
        Intent intent = createLaunchIntent(activity);
        if (intent != null) {
            activity.startActivityForResult(intent, getMessageId());
        }
    }

    /**
     * The intent of the full wheel editor screen for this field.
     */
    protected Intent createLaunchIntent(Activity activity) {
        return createEditorIntent(activity);
    }

    protected Intent createEditorIntent(Activity activity) {
        return null;
    }

    public Dialog getDialog() {
        return dialog;
    }

    public void setDialog(Dialog dialog) {
        this.dialog = dialog;
        if (dialog != null) {
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(android.content.DialogInterface d) {
                    if (OrderField.this.dialog == d) {
                        OrderField.this.dialog = null;
                        requestHiddenFocus();
                    }
                }
            });
        }
    }

    protected void setEditorDialog(Dialog dialog) {
        setDialog(dialog);
    }

    /**
     * Asked to clear the field; true when it was cleared.
     */
    protected boolean onClearRequested() {
        return clearValue();
    }

    @Override
    public void cleanup() {
        if (dialog != null) {
            Dialog d = dialog;
            dialog = null;
            d.dismiss();
        }
    }
}
