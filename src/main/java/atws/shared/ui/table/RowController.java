package atws.shared.ui.table;

/**
 * The callbacks of a table adapter (TableCallbacks) as the quotes table names them.
 */
public abstract class RowController<T, K, V> extends TableCallbacks<T, K, V> {
}
