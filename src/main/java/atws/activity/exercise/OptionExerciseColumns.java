/*
 * Defines the symbol column of the option-exercise table: a contract column with id oe.sy, a width
 * taken from the portrait symbol-width integer resource, a symbol header cell layout and an option
 * exercise contract cell layout. Its cell holder keeps the inherited contract binding and adds
 * nothing extra per row.
 */
package atws.activity.exercise;

import android.view.View;

import atws.activity.portfolio.ContractColumn;
import atws.app.R;
import atws.shared.resources.ResourceUtils;
import atws.shared.ui.table.TableViewHolder;

import data.model.rows.PositionRow;

public class OptionExerciseColumns extends ContractColumn {

    private final static int SYMBOL_WIDTH = ResourceUtils.getInteger(R.integer.option_exercise_symbol_width_port);

    public OptionExerciseColumns() {
        this("oe.sy", SYMBOL_WIDTH, R.layout.symbol_header_cell_new, R.layout.option_exercise_contract);
    }

    private OptionExerciseColumns(String id, int width, int layoutResource, int resId) {
        super(id, width, layoutResource, resId);
    }

    @Override
    public TableViewHolder createCell(View view) {
        return new ColumnsHolder(view);
    }

    private static class ColumnsHolder extends ContractColumn.ContractViewHolder {

        ColumnsHolder(View view) {
            super(view);
        }

        @Override
        protected void bindRowExtras(PositionRow row) {
        }
    }
}
