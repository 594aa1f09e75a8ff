package atws.activity.partitions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import atws.activity.portfolio.PortfolioActivity;
import atws.activity.portfolio.PortfolioActivityBase;
import atws.activity.portfolio.SymbolColumn;
import atws.activity.portfolio.UnrealizedPnlColumn;
import atws.app.R;
import atws.shared.activity.base.PageType;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.HeaderFactory;
import atws.shared.ui.table.RowAdapter;
import atws.uiutil.ActivityHelper;

import columns.ColumnIds;
import columns.ColumnSet;

/**
 * The portfolio in partitions: the positions in their sections and subsections, each opened and
 * closed by a tap, under the account header. When the session no longer allows partitions, the plain
 * portfolio screen takes its place.
 */
public class PartitionedPortfolioActivity extends PortfolioActivityBase<PartitionedPortfolioController> {

    private static final ColumnSet COLUMNS = new ColumnSet(ColumnIds.SYMBOL, ColumnIds.POSITION, ColumnIds.LAST_PRICE,
            ColumnIds.MARKET_VALUE, ColumnIds.DAILY_PNL);

    private static final int SYMBOL_WIDTH = 30;

    private PartitionedPortfolioAdapter m_adapter;
    private boolean m_paused;

    @Override
    protected void onCreateActivity(Bundle bundle) {
        setContentView(R.layout.portfolio_new);
        getToolbar().setTitleText(StringResources.getString(R.string.PORTFOLIO));
        setupRecyclerView(true);
        restoreScrollPosition(bundle);
        ensureAccountSelector();
        // the partitioned table's layout: the symbol and the partition's unrealized P&L while the user chose no columns
        ColumnLayout layout = HeaderFactory.getDefault();
        if (layout.columns().isEmpty()) {
            layout.setColumns(Arrays.asList(new SymbolColumn("pp.sym", SYMBOL_WIDTH), UnrealizedPnlColumn.createPartitionPortfolioColumn()));
        }
        PartitionedPortfolioController controller = getController();
        m_adapter = new PartitionedPortfolioAdapter(this, controller == null ? null : (PartitionedPortfolioModel) controller.getModel());
        m_adapter.setRecyclerView(getPortfolioRecyclerView());
        getPortfolioRecyclerView().setAdapter(m_adapter);
        // a tap opens or closes a section, or opens the position
        getPortfolioRecyclerView().setOnRowClickListener(new BaseTableAdapter.OnRowClickListener() {
            @Override
            public void onRowClick(int position, RecyclerView.Adapter adapter) {
                m_adapter.onRowClick(position);
            }
        });
        super.onCreateActivity(bundle);
    }

    /**
     * The columns the positions are asked with.
     */
    public ColumnSet getColumnSet() {
        return COLUMNS;
    }

    /**
     * While paused (a section opening or closing) the table is not redrawn; resuming redraws it.
     */
    public void setPaused(boolean paused) {
        m_paused = paused;
        if (!paused) {
            onDataChanged();
        }
    }

    @Override
    protected void onDataChanged() {
        if (!m_paused) {
            super.onDataChanged();
        }
    }

    /**
     * Partitions are no longer allowed: the plain portfolio opens instead of this screen.
     */
    public void restartWithOldPortfolio() {
        startActivity(new Intent(this, PortfolioActivity.class));
        finish();
    }

    @Override
    protected PartitionedPortfolioAdapter getTableFragment() {
        return m_adapter;
    }

    @Override
    protected RowAdapter getTableAdapter() {
        return m_adapter;
    }

    @Override
    protected int getRecyclerViewId() {
        return R.id.portfolio_list;
    }

    @Override
    protected PageType<?> getBaseModel() {
        return m_adapter == null ? null : m_adapter.getController();
    }

    @Override
    public List<PageConfigContext<? extends Object>> getContexts() {
        List<PageConfigContext<? extends Object>> list = new ArrayList<>();
        Runnable refresh = new Runnable() {
            @Override
            public void run() {
                PartitionedPortfolioController controller = getController();
                if (controller != null) {
                    ((PartitionedPortfolioModel) controller.getModel()).refresh();
                }
            }
        };
        addComboPositionsConfig(list, refresh);
        addCashRowsConfig(list, refresh);
        addZeroPositionsConfig(list, refresh);
        ActivityHelper.addCloseAllPositionsAction(this, list);
        return list;
    }
}
