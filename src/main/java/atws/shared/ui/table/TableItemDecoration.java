package atws.shared.ui.table;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * The line between the rows of a table.
 */
public class TableItemDecoration extends DividerItemDecoration {
    public TableItemDecoration(Context context) {
        super(context, DividerItemDecoration.VERTICAL);
    }
}
