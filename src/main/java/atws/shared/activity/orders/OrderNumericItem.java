package atws.shared.activity.orders;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import java.util.List;

/**
 * An order field holding a number, edited as text, by its step buttons or on a wheel dialog.
 */
public abstract class OrderNumericItem extends OrderField<Object> {

    public OrderNumericItem(OrderEntryDataHolder order, Activity activity, List items, View parentView, int editId,
                            int valueTextId, int dropDownId, int editorId, int minusId, int plusId, ItemCallback callback) {
        super(order, activity, items, parentView, editId, valueTextId, dropDownId, editorId, minusId, plusId, callback);
    }

    protected OrderEntryDataHolder getOrder() {
        return getDataHolder();
    }

    /**
     * The number being edited: the text typed in the field where it holds some, else the value.
     */
    protected Object getEditValue() {
        EditText edit = getEditText();
        String text = edit != null ? normalizeText(edit.getText().toString()) : "";
        return text != null && text.length() > 0 ? parseValue(text) : getValue();
    }

    /**
     * Shows the field's dialog and keeps it until it is dismissed.
     */
    protected void showDialog(Dialog dialog) {
        setDialog(dialog);
        dialog.show();
    }

    /**
     * The number as the field shows it.
     */
    protected String toText(Double value) {
        return formatValue(value);
    }

    protected boolean isValidNumber(Double value) {
        return isValid(value);
    }
}
