package atws.shared.ui.table;

/**
 * Told when a row of the table changed.
 */
public interface RowTableListener {
    void onRowUpdated(RowUpdate rowUpdate);
}
