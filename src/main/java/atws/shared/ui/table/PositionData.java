package atws.shared.ui.table;

/**
 * The data of a position row: its symbol and the row of the position.
 */
public interface PositionData {
    String getSymbol();

    data.model.rows.PositionRow getRow();
}
