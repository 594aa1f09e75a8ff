package atws.shared.ui.table;

import android.view.View;

import data.rows.DataRow;

import rowdata.key.RowKey;

/**
 * The holder of a position row: a row with position data is shown through bindRow(DataRow).
 */
public class PositionTableViewHolder extends TableViewHolder {
    public PositionTableViewHolder(View view) {
        super(view);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void bind(Object row) {
        if (row instanceof DataRow) {
            bindRow((DataRow<PositionData, RowKey>) row);
        }
        super.bind(row);
    }

    /**
     * Shows the position of the row; nothing more by default.
     */
    public void bindRow(DataRow<PositionData, RowKey> row) {
    }
}
