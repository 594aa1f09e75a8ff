package atws.shared.ui.table;

import android.widget.TextView;

/**
 * Binds values of a source to views.
 */
public final class TableBinder {

    private TableBinder() {
    }

    /** Shows the value in the view while its source is there. */
    public static void bind(Object source, TextView view, CharSequence value) {
        TableRows.bindValue(source, view, value);
    }
}
