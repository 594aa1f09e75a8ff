package atws.shared.ui.table;

/**
 * The callbacks of a table adapter (TableCallbacks) as the partitioned portfolio names them.
 */
public abstract class RowCallbacks<T, K, V> extends TableCallbacks<T, K, V> {
}
