package atws.ui.table;

import atws.shared.activity.quotes.QuotePage;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.ColumnLayoutManager;

/**
 * The columns of a watchlist page's table.
 */
public final class QuotesColumns {

    private QuotesColumns() {
    }

    /**
     * The page's column layout; a page without one gets the watchlist layout of its name, which it keeps. A layout
     * without columns (new, or reset) gets the watchlist's default columns.
     */
    public static ColumnLayout create(QuotePage page) {
        ColumnLayout layout = page.getTableModel();
        if (layout == null) {
            layout = ColumnLayoutManager.getInstance().getLayout("WATCHLIST", page.getName());
            page.setTableModel(layout);
        }
        if (layout.columns().isEmpty()) {
            layout.setColumns(atws.activity.quotes.QuoteValueColumn.defaults());
        }
        return layout;
    }
}
