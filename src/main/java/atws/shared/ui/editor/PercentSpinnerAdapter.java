package atws.shared.ui.editor;

import android.content.Context;

/**
 * The percentages 0 to 100 an alert's percent editor offers, read back as whole numbers.
 */
public class PercentSpinnerAdapter extends NumericEditModel {

    public PercentSpinnerAdapter(Context context) {
        super(context, 0, 100, 1, 0);
    }

    @Override
    public Object valueOf(String text) {
        try {
            return Integer.valueOf(text.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }
}
