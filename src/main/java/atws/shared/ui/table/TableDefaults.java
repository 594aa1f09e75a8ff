package atws.shared.ui.table;

/**
 * The column layout of a table with no layout of its own.
 */
public final class TableDefaults {

    private TableDefaults() {
    }

    /** The column layout a table without a user layout shows. */
    public static ColumnLayout instance() {
        return ColumnLayoutManager.getInstance().getLayout("DEFAULT", "default");
    }
}
