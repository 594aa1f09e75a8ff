package atws.shared.activity.orders;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The items of a combo (spinner) order field, each shown in the given text view of its row.
 */
public class ComboItemAdapter<T> extends ArrayAdapter<T> {
    public ComboItemAdapter(Context context, int layoutId, int textViewId, List<T> items) {
        super(context, layoutId, textViewId, items);
    }
}
