package atws.shared.ui.table;

/**
 * The column layout a table adapter is set up with.
 */
public class TableConfig extends ColumnLayout {

    public TableConfig(String table, String name) {
        super(table, name);
    }
}
