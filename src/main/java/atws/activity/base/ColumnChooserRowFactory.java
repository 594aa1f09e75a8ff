/*
 * Table column whose cells show each row's column name in the row_text view.
 */
package atws.activity.base;

import android.view.View;

import atws.app.R;
import atws.shared.ui.table.RowTextViewHolder;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableViewHolder;

import data.table.TableRow;

public class ColumnChooserRowFactory extends TableColumn {

    @Override
    public TableViewHolder createViewHolder(View view) {
        return new RowTextViewHolder(view, R.id.row_text) {
            @Override
            protected String getText(TableRow row) {
                // The cast assumes every row in this column is a ColumnChooserTableRow.
                return ((ColumnChooserTableRow) row).getColumnName();
            }
        };
    }
}
