package atws.shared.ui.table;

import data.table.TableRow;

/**
 * A column that gives the value of its cell for a row (what the table sorts by), apart from the
 * text it shows.
 */
public interface CellValueProvider {
    Object getValue(TableRow row);
}
