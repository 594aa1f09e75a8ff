package atws.shared.ui.table;

/**
 * Gives the value by which a column sorts a row.
 */
public interface SortValueProvider<T> {
    Object getSortValue(T row);
}
