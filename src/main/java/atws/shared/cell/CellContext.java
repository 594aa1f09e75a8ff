package atws.shared.cell;

/**
 * Where a table cell's value is read: the row gives the value of a column in it.
 */
public interface CellContext {
}
