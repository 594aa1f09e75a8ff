package atws.shared.ui.table;

/**
 * The portfolio table's column layout.
 */
public final class ColumnLayoutRegistry {

    private ColumnLayoutRegistry() {
    }

    /** The layout of the portfolio table. */
    public static ColumnLayout get() {
        return ColumnLayoutManager.getInstance().getLayout("PORTFOLIO", "default");
    }
}
