package atws.shared.ui.table;

import android.view.View;

import data.table.TableRow;

/**
 * Holds the views of a table row and shows a row in them.
 */
public abstract class TableViewHolder {

    public TableViewHolder(View view) {
    }

    public abstract void bindRow(TableRow item);
}
