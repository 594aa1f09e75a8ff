package atws.shared.ui.table;

import android.content.Context;
import android.widget.ArrayAdapter;
import java.util.List;

/**
 * A list adapter of rows, each shown in the row layout.
 */
public class RowArrayAdapter<T> extends ArrayAdapter<T> {

    public RowArrayAdapter(Context context, int rowLayoutId, List<T> rows) {
        super(context, rowLayoutId, rows);
    }
}
