package control.rows;

import utils.ListItem;

/**
 * A row of a table model that a row holder shows (an order row of the live orders, ...).
 */
public interface RowItem extends ListItem {
}
