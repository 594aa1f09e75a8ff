package atws.shared.ui.table;

/**
 * The columns of a table.
 */
public final class TableColumns {

    private TableColumns() {
    }

    /** The columns a table shows when it has no layout of its own: none besides its rows' own view. */
    public static TableColumn[] defaultColumns() {
        return new TableColumn[0];
    }
}
