package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

/**
 * A read-only row of the order form (status, side, order sub-type): its text is set from the
 * data by the subclass, and the value is that text.
 */
public class TextOrderItem extends OrderFieldEditor<Object> {

    public TextOrderItem(Activity activity, View parentView, int textViewId) {
        super(activity, null, parentView, View.NO_ID, textViewId, null);
    }

    @Override
    public String valueText() {
        return valueView() != null ? valueView().getText().toString() : "";
    }

    /**
     * The text is written from the data, not from a stored value.
     */
    @Override
    public void refreshField() {
    }
}
