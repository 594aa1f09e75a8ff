package atws.shared.ui.table;

/**
 * A row that changed, as the table tells its screen.
 */
public class RowUpdateEvent extends RowUpdate {
    public RowUpdateEvent(Object row, int position) {
        super(row, position);
    }
}
