package atws.shared.ui.table;

import atws.shared.activity.quotes.QuotePage;

/**
 * The column layouts the table screens edit.
 */
public final class ColumnLayoutFactory {

    private ColumnLayoutFactory() {
    }

    /** The layout of the trades table. */
    public static ColumnLayout getCurrentLayout() {
        return ColumnLayoutManager.getInstance().getLayout("TRADES", "default");
    }

    /** The layout of a watchlist page, for its column editor. */
    public static ColumnLayout createLayout(QuotePage page) {
        ColumnLayout layout = page.getTableModel();
        return layout != null ? layout : ColumnLayoutManager.getInstance().getLayout("WATCHLIST", page.getName());
    }
}
