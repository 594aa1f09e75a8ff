package atws.shared.ui.table;

import android.widget.TextView;

/**
 * Sets the texts and tick marks of table cells.
 */
public final class TableCellUtils {

    private TableCellUtils() {
    }

    public static void setCellText(Object row, TextView view, CharSequence text) {
        if (view != null) {
            view.setText(row != null ? text : null);
        }
    }

    /** Marks the cell by the last tick: up, down or none, through its level (1 up, 2 down, 0 none). */
    public static void setTickDirection(TextView view, int direction, int offset) {
        if (view != null && view.getBackground() != null) {
            view.getBackground().setLevel(direction > 0 ? 1 + offset : direction < 0 ? 2 + offset : 0);
        }
    }
}
