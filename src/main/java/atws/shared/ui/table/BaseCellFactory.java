package atws.shared.ui.table;

/**
 * A column that makes the holders of its cells.
 */
public abstract class BaseCellFactory extends TableColumn {

    protected BaseCellFactory() {
    }

    protected BaseCellFactory(String key, int weight, int minWidth, int cellId, String[] headerTexts) {
        super(key, weight, minWidth, cellId, headerTexts);
    }
}
