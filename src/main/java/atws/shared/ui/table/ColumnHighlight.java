package atws.shared.ui.table;

/**
 * A column that marks a row (an arrow). It shows the row label in its cell, as a value column does.
 */
public class ColumnHighlight extends ValueColumn {

    public ColumnHighlight(String key, int weight, int minWidth, int cellId, String[] headerTexts) {
        super(key, weight, minWidth, cellId, headerTexts);
    }
}
