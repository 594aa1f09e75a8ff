package atws.shared.ui.table;

import android.content.Context;

/**
 * The line between the rows of a list.
 */
public class DividerDecoration extends TableItemDecoration {
    public DividerDecoration(Context context) {
        super(context);
    }
}
