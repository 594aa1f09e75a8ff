package atws.shared.activity.base;

/**
 * Where a table's rows come from, by their key.
 */
public interface DataSource<K, V> {
}
