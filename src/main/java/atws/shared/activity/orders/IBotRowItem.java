package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

/**
 * The IBot row of the order form (its label, the text on more order types and the link that opens
 * IBot's help), shown with its separator while "ask IBot" is on.
 */
public class IBotRowItem extends OrderFieldEditor<Object> {

    private final View separator;

    public IBotRowItem(View row, View separator, Activity activity, ItemCallback callback) {
        super(activity, null, row, View.NO_ID, View.NO_ID, callback);
        this.separator = separator;
    }

    @Override
    public boolean isMandatory() {
        return false;
    }

    @Override
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (separator != null) {
            separator.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
