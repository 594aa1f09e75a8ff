package atws.shared.ui.table;

/**
 * A column that gives the text of its cell for a row.
 */
public interface CellValueProvider {
    String getCellValue(Object row);
}
