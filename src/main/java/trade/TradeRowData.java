package trade;

import atws.shared.cell.CellContext;

/**
 * A table row that shows a trade (none for a message row).
 */
public interface TradeRowData {

    Object getRowKey();

    Object getContract();

    Trade getTrade();

    boolean hasPosition();

    String getDisplayName();

    String getSymbol();

    String getCellValue(int columnId, CellContext context);
}
