package atws.shared.ui.table;

import android.view.View;
import android.widget.TextView;
import data.table.TableRow;

/**
 * A column showing one value of a row.
 */
public class ValueColumn extends TableColumn {

    public ValueColumn(String key, int weight, int minWidth, int cellId, String[] headerTexts) {
        super(key, weight, minWidth, cellId, headerTexts);
    }

    @Override
    public TableViewHolder createViewHolder(View view) {
        return new ViewHolder(getCellId() != 0 ? view.findViewById(getCellId()) : view, this);
    }

    /** Shows the row's value in the column (its cell value provider's), else the row label, in the column's cell. */
    public static class ViewHolder extends TableViewHolder {
        private final ValueColumn m_column;

        public ViewHolder(View view, ValueColumn column) {
            super(view);
            m_column = column;
        }

        @Override
        public void bindRow(TableRow row) {
            Object value = m_column.getValue(row);
            if (getView() instanceof TextView) {
                ((TextView) getView()).setText(value != null ? value.toString() : row.getLabel());
            }
        }
    }
}
