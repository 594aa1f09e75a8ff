package atws.shared.ui.table;

/**
 * What a table model is made in.
 */
public class RowContext {
}
