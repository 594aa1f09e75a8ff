package atws.shared.ui.table;

/**
 * A column that draws a decoration (a box) in a row. It shows the row label in its cell, as a value column does.
 */
public class ColumnDecorator extends ValueColumn {

    public ColumnDecorator(String key, int weight, int minWidth, int cellId, String[] headerTexts) {
        super(key, weight, minWidth, cellId, headerTexts);
    }
}
