package atws.shared.ui.table;

/**
 * The options (column layout) a table starts with.
 */
public final class TableOptions {

    private TableOptions() {
    }

    public static ColumnLayout defaults() {
        return TableDefaults.instance();
    }
}
