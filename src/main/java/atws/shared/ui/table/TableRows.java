package atws.shared.ui.table;

import android.widget.TextView;

/**
 * Binds a row's values to its views.
 */
public final class TableRows {

    private TableRows() {
    }

    /** Shows the value in the row's view; a row that is gone shows nothing. */
    public static void bindValue(Object row, TextView view, CharSequence value) {
        if (view != null) {
            view.setText(row != null ? value : null);
        }
    }
}
