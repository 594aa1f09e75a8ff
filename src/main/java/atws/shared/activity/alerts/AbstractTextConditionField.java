/*
 * Adapts OrderFieldEditor to a single EditText that holds a condition value as text. Values reach
 * the box through applyValue or setValue, which both end in showValue, and getValue reads the text
 * back unchanged. Subclasses can override transformValue for parsing and formatText for formatting
 * and getStringValue; both return their input here. bindEditor forwards every text change to the
 * callback's onTextChanged.
 */
package atws.shared.activity.alerts;

import android.app.Activity;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import atws.shared.activity.orders.OrderFieldEditor;
import atws.shared.ui.SimpleTextWatcher;
import atws.shared.util.ViewUtils;

import java.util.List;

public abstract class AbstractTextConditionField extends OrderFieldEditor {
    public AbstractTextConditionField(Activity activity, View outerView, int viewLayout, int maxConditions, OrderFieldEditor.ItemCallback callback) {
        // No initial value list is passed to the base editor, and bindList below ignores lists
        // anyway.
        super(activity, null, outerView, viewLayout, maxConditions, callback);
    }

    public EditText getEditText() {
        return (EditText) getEditorView();
    }

    @Override
    protected void bindList(List values) {
    }

    @Override
    protected void applyValue(Object v) {
        showValue((String) v);
    }

    public String getText2() {
        return getEditText().getText().toString();
    }

    /**
     * The text typed in the field.
     */
    public String getText() {
        return getText2();
    }

    /**
     * The field's value as the alert keeps it.
     */
    public String getStringValue() {
        // Unlike getValue, which returns the typed text unchanged, this passes the text through
        // formatText.
        return formatText(getText2());
    }

    @Override
    protected Object parseValue(String text) {
        return transformValue(text);
    }

    protected String transformValue(String text) {
        return text;
    }

    @Override
    protected String formatValue(Object val) {
        return formatText((String) val);
    }

    protected String formatText(String str) {
        return str;
    }

    @Override
    public Object getValue() {
        return getText2();
    }

    protected void showValue(String val) {
        // Enabled and focusable state are recomputed each time a value is shown, so a read-only
        // change takes effect on the next showValue.
        getEditText().setEnabled(!isReadOnly());
        getEditText().setFocusable(!isReadOnly());
        getEditText().setText(val);
    }

    public void setValue(String value) {
        showValue(value);
    }

    @Override
    protected void bindEditor(Activity activity, List cType) {
        // A TextWatcher also fires on setText, so values written by showValue reach onTextChanged
        // as well as typed ones.
        getEditText().addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                getCallback().onTextChanged(AbstractTextConditionField.this, s.toString());
            }
        });
    }

    @Override
    public void refreshView() {
        super.refreshView();
        ViewUtils.setDisabled(getEditText(), isDisabled());
    }
}
