package atws.shared.ui.table;

import android.view.View;

import control.rows.RowItem;

import data.table.RowData;
import data.table.TableRow;

/**
 * Holds the views of a table row and shows a row in them.
 */
public abstract class TableViewHolder {
    private final View m_view;

    public TableViewHolder(View view) {
        m_view = view;
    }

    public View getView() {
        return m_view;
    }

    /**
     * Shows a data.table row: update by default.
     */
    public void bindRow(TableRow item) {
        update(item);
    }

    /**
     * Shows the row's data in the holder's views; nothing by default.
     */
    public void update(RowData row) {
    }

    /**
     * Shows a row of a table model: a data.table row goes to bindRow.
     */
    public void bind(RowItem row) {
        if (row instanceof TableRow) {
            bind((TableRow) row);
        }
    }

    /**
     * Shows a data.table row: bindRow by default.
     */
    public void bind(TableRow row) {
        bindRow(row);
    }

    /**
     * Shows the row of a table adapter: a row item goes to bind(RowItem).
     */
    public void bind(Object row) {
        if (row instanceof RowItem) {
            bind((RowItem) row);
        }
    }
}
