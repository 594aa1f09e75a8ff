package atws.shared.ui.table;

/**
 * Rows the user checks in a table.
 */
public final class TableSelection {
    private TableSelection() {
    }

    /** A row the user can check. */
    public interface Selectable {
        boolean isChecked();

        void setChecked(boolean checked);
    }
}
