package atws.shared.ui.table;

import android.view.View;

/**
 * A column of a table of rows of type T: it makes the holder of its cell's views.
 */
public abstract class TableColumn<T> {

    public abstract TableViewHolder createViewHolder(View view);
}
