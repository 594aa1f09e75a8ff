package data.table;

import control.rows.RowItem;

/**
 * The data of a table row that a row's view holder shows (update).
 */
public interface RowData extends RowItem {
}
