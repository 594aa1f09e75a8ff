package atws.shared.activity.base;

import data.table.TableRow;

/**
 * Keeps values of type V by keys of type K for the rows of a table (what a row had open, say).
 */
public interface KeyValueStore<K, V> {
    String getKeyName();

    V loadFromItem(TableRow<?, V> row);

    V loadValue(K key);

    void saveValue(K key, V value);

    void clearValue(K key);

    void saveFlag(K key, boolean value);
}
