package atws.shared.ui.table;

/**
 * The optional extra column of a table. It shows the row label in its cell, as a value column does.
 */
public class ExtraColumn extends ValueColumn {

    public ExtraColumn(String key, int weight, int minWidth, int cellId, String[] headerTexts) {
        super(key, weight, minWidth, cellId, headerTexts);
    }
}
