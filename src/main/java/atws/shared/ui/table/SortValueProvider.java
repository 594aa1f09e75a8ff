package atws.shared.ui.table;

import control.rows.RowItem;

/**
 * Gives the value by which a column sorts a row (of the table's rows of type T).
 */
public interface SortValueProvider<T> {
    Object getSortValue(RowItem row);
}
