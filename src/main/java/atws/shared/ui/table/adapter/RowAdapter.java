package atws.shared.ui.table.adapter;

import android.content.Context;
import atws.shared.ui.table.support.TableHelper;

/**
 * The table helper (TableHelper) of an adapter of rows.
 */
public class RowAdapter<T> extends TableHelper<T> {

    public RowAdapter(Context context, Object owner, boolean fixedColumn) {
        super(context, owner, fixedColumn);
    }
}
