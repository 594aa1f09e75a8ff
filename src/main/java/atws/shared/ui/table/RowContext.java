package atws.shared.ui.table;

/**
 * What a table model is made in: the table adapter that shows it (BaseTableAdapter.createRow).
 */
public interface RowContext {
}
