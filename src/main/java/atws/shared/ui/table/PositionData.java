package atws.shared.ui.table;

/**
 * The data of a position row.
 */
public interface PositionData {
    String getSymbol();
}
