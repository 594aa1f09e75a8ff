package atws.shared.ui.table;

/**
 * What a table reads its rows from, and draws them: told when the table's rows changed.
 */
public interface TableSource {

    /** The table's rows changed (or one of them): they are drawn again. */
    default void onRowsChanged() {
    }
}
