package atws.activity.contractdetails2;

import android.view.View;
import android.widget.CheckBox;

import atws.app.R;
import atws.shared.activity.quotes.edit.EditableRow;
import atws.shared.ui.table.SymbolColumn;
import atws.shared.ui.table.SymbolRowHolder;
import atws.shared.ui.table.TableViewHolder;

import data.table.TableRow;

/**
 * The column of the section editor's rows: each shows its section's name and whether it is shown.
 */
class ColumnEditorRowFactory extends SymbolColumn {

    @Override
    public TableViewHolder createRowHolder(View rowView) {
        return new SymbolRowHolder(rowView, 100, false) {
            @Override
            public void bindRow(TableRow row) {
                super.bindRow(row);
                CheckBox check = (CheckBox) getView().findViewById(R.id.check_id);
                if (check != null && row instanceof EditableRow) {
                    check.setChecked(((EditableRow) row).isChecked());
                }
            }
        };
    }
}
