package atws.shared.ui.table;

/**
 * The column layouts of tables' header rows.
 */
public final class HeaderFactory {

    private HeaderFactory() {
    }

    /** The layout of a table's header row. */
    public static ColumnLayout getDefault() {
        return create(false);
    }

    /** The header layout; a partition header is kept apart from the table's own. */
    public static ColumnLayout create(boolean partition) {
        return ColumnLayoutManager.getInstance().getLayout("HEADER", partition ? "partition" : "default");
    }
}
