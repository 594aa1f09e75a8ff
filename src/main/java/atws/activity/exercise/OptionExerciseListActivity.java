package atws.activity.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import atws.activity.portfolio.PortfolioActivityBase;
import atws.app.R;
import atws.shared.activity.base.PageType;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.resources.StringResources;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.FixedColumnAdapter;
import atws.shared.ui.table.RowAdapter;
import atws.shared.ui.table.TableColumn;

/**
 * The option positions that can be exercised, long then short, under the account header; a tap on a
 * position opens the option exercise page of the selected account.
 */
public class OptionExerciseListActivity extends PortfolioActivityBase<OptionExerciseModel> {

    private OptionExerciseAdapter m_adapter;

    @Override
    protected void onCreateActivity(Bundle bundle) {
        setContentView(R.layout.portfolio_new);
        getToolbar().setTitleText(StringResources.getString(R.string.OPTION_EXERCISE));
        setupRecyclerView(true);
        restoreScrollPosition(bundle);
        ensureAccountSelector();
        // the exercise table's layout: the option's contract (its symbol, expiry, strike, right and position) while the
        // user chose no columns
        ColumnLayout layout = OptionExerciseController.getHeaderConfig();
        if (layout.columns().isEmpty()) {
            layout.setColumns(Arrays.<TableColumn>asList(new OptionExerciseColumns()));
        }
        OptionExerciseModel model = getCurrentController();
        m_adapter = new OptionExerciseAdapter(this, model == null ? null : model.getModel());
        getPortfolioRecyclerView().setAdapter(m_adapter);
        getPortfolioRecyclerView().setOnRowClickListener(new FixedColumnAdapter.OnRowClickListener() {
            @Override
            public void onRowClick(int position, RecyclerView.Adapter adapter) {
                if (position < m_adapter.getRows().size() && !m_adapter.getRow(position).hasSection()) {
                    startActivity(new Intent(OptionExerciseListActivity.this, OptionExerciseActivity.class));
                }
            }
        });
        super.onCreateActivity(bundle);
    }

    @Override
    protected OptionExerciseAdapter getTableFragment() {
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
        return m_adapter == null ? null : m_adapter.getPortfolioFragment();
    }

    /**
     * The list has no page settings.
     */
    @Override
    public List<PageConfigContext<? extends Object>> getContexts() {
        return new ArrayList<>();
    }
}
