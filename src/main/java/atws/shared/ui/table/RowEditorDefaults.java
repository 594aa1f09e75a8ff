package atws.shared.ui.table;

import android.view.View;

/**
 * The callbacks of a table of editor rows: the column makes the holders, a click selects the row.
 */
public class RowEditorDefaults<T> extends TableCallbacks<T, Object, Object> {

    @Override
    protected TableViewHolder createRowHolder(View rowView, int viewType) {
        return getAdapter().getColumns()[0].createViewHolder(rowView);
    }
}
