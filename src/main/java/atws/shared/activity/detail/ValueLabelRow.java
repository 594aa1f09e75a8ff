/*
 * Binds a row found by id under a parent: ValueRow takes its value view, and its label view shows
 * the given string resource when the id is positive and is emptied otherwise.
 */
package atws.shared.activity.detail;

import android.view.View;
import android.widget.TextView;

import atws.shared.AppResources;
import atws.shared.util.ViewUtils;

public class ValueLabelRow extends ValueRow {

    public ValueLabelRow(View parent, int id, int label) {
        super(parent.findViewById(id), AppResources.id.value);
        TextView labelTextView = ViewUtils.findTextView(getView(), AppResources.id.label);
        if (label > 0) {
            labelTextView.setText(label);
        } else {
            labelTextView.setText("");
        }
    }
}
