package atws.shared.activity.base;

/**
 * Keeps the state of a table's rows (expanded, selected) by their key.
 */
public interface RowStateProvider<K, V> {
}
