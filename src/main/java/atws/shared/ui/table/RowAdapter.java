package atws.shared.ui.table;

import android.content.Context;

/**
 * The row adapter of a table screen.
 */
public class RowAdapter<T> extends atws.shared.ui.table.adapter.RowAdapter<T> {

    public RowAdapter(Context context, Object owner, boolean fixedColumn) {
        super(context, owner, fixedColumn);
    }
}
