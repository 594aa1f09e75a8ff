package atws.activity.portfolio;

import atws.app.R;
import atws.shared.activity.bridge.SharedActivityBridge;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.ColumnLayoutRegistry;
import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.TablePresenter;

import columns.ColumnIds;

import java.util.Arrays;
import columns.ColumnSet;

import data.model.rows.PositionRow;

/**
 * The portfolio screen's table: a row a position of the selected account, in the portfolio's column
 * layout, sorted by the sort method and direction kept in the settings. Its page (PortfolioController)
 * keeps the presenter while the screen comes and goes.
 */
public class PortfolioFragment extends PortfolioTableFragment<PositionRow> {

    private static final ColumnSet COLUMNS = new ColumnSet(ColumnIds.SYMBOL, ColumnIds.POSITION, ColumnIds.LAST_PRICE,
            ColumnIds.MARKET_VALUE, ColumnIds.DAILY_PNL);

    private static final int SYMBOL_WIDTH = 30;

    private final PortfolioController m_controller;

    public PortfolioFragment(PortfolioActivity activity, PortfolioFragment2 target) {
        super(activity, target, R.layout.portfolio_row, -1, R.layout.table_header_row, defaultColumns(ColumnLayoutRegistry.get()));
        PortfolioController saved = activity.getController();
        m_controller = saved != null && saved.getModel() == getPortfolioPresenter() ? saved
                : new PortfolioController((PortfolioFragment2) getPortfolioPresenter(), activity.getActivityKey());
    }

    /**
     * The portfolio's layout; the symbol and the unrealized P&L while the user chose no columns.
     */
    private static ColumnLayout defaultColumns(ColumnLayout layout) {
        if (layout.columns().isEmpty()) {
            layout.setColumns(Arrays.asList(new SymbolColumn("p.sym", SYMBOL_WIDTH), UnrealizedPnlColumn.createPortfolioColumn()));
        }
        return layout;
    }

    /**
     * The screen's page.
     */
    public PortfolioController getPortfolioFragment() {
        return m_controller;
    }

    @Override
    protected TablePresenter createRowData(TableModel model) {
        return new PortfolioFragment2(this, AppPersistentSettings.INSTANCE.getSortMethod(),
                AppPersistentSettings.sortingSettings.getSortingDirection(), false, 0, 0, null, null, COLUMNS,
                SharedActivityBridge.getInstance());
    }
}
