package atws.shared.ui.table;

import android.view.View;

import control.rows.RowItem;
import data.table.TableRow;

/**
 * A cell showing a text: a data.table row's text comes from getText(TableRow).
 */
public class TextCell extends TextCellHolder {
    private int m_gravity = android.view.Gravity.END | android.view.Gravity.CENTER_VERTICAL;

    public TextCell(View view) {
        super(view);
    }

    /**
     * A cell whose text has the gravity; a tap on it does the column's tap action.
     */
    public TextCell(View view, int gravity, int tapAction) {
        super(view, gravity, 0);
        m_gravity = gravity;
    }

    /** The gravity of the cell's text as its column set it. */
    public int getTextGravity() {
        return m_gravity;
    }

    @Override
    protected String getText(RowItem model) {
        return model instanceof TableRow ? getText((TableRow) model) : super.getText(model);
    }

    protected String getText(TableRow row) {
        return null;
    }
}
