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
        return new ViewHolder(view);
    }

    /** Shows the row label in the column's cell. */
    public static class ViewHolder extends TableViewHolder {
        public ViewHolder(View view) {
            super(view);
        }

        @Override
        public void bindRow(TableRow row) {
            if (getView() instanceof TextView) {
                ((TextView) getView()).setText(row.getLabel());
            }
        }
    }
}
