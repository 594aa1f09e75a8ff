package control.rows;

/**
 * A row of a table model that a row holder shows (an order row of the live orders, ...).
 */
public interface RowItem {
}
