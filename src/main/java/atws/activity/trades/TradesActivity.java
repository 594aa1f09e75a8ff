/*
 * Hosts the trades list, a horizontally scrollable table of TradesTableRow items bound to a
 * TradesSubscription, together with an account selector. On each show, the adapter is rebound to
 * the subscription's table model and the requested field set is widened to the visible columns.
 * The rows are then rebuilt, sorted and redrawn. Tapping a collapsed expandable trade row expands
 * it, while tapping any other trade row opens TradeDetailsActivity. The scroll position
 * round-trips through the intent extras across saves, re-shows and sorts.
 */
package atws.activity.trades;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import account2.Control;

import atws.activity.base.ActivityMarker;
import atws.activity.base.BaseActivity;
import atws.activity.base.ColumnsEditorActivity;
import atws.activity.columnchooser.WebAppColumnsChooserActivity;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.ActivityListener;
import atws.shared.activity.base.PageTabListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.activity.host.ActivityHost;
import atws.shared.activity.host.ActivityTitleHolder;
import atws.shared.resources.StringResources;
import atws.shared.ui.component.AccountSelector;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.ColumnLayoutFactory;
import atws.shared.ui.table.ScrollControlListView;
import atws.shared.ui.table.SortEvent;
import atws.shared.util.ScrollHelper;
import atws.shared.util.ViewUtils;

import columns.ColumnSet;

import app.parse.NameValue;

import state.PageState;

import utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class TradesActivity extends BaseActivity<TradesSubscription> implements ActivityMarker, PageTabListener.PageTabCallback, ActivityListener, PageConfigProvider, ActivityHost  {

    /**
     * Fields always requested for the trades table. onShowDelegate adds the visible columns'
     * fields to a copy of this set before updating the filter.
     */
    private final static ColumnSet columnIds = new ColumnSet(0, 23, 24, 19, 28, 2, 17, 15, 1, 16, 18);

    private TradesSubscription m_model;
    private TradesAdapter m_adapter;
    private AccountSelector m_accountSelector;
    private ScrollHelper m_scrollHelper;
    private ListView m_tradesListView;

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected boolean allowsMaxWidth() {
        return false;
    }

    public TradesActivity() {
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_default_3dot;
    }

    @Override
    protected PageType<TradesActivity> getDefaultController() {
        return m_model;
    }

    @Override
    public PageType.BaseActivityType getActivityKey() {
        return SubscriptionManager.TRADES_KEY;
    }

    @Override
    protected void onCreateContent(final Bundle aSavedInstanceState) {

        TradesSubscription model = getCurrentController();
        // Reuses the current controller when there is one, so the same subscription keeps serving
        // the page; otherwise a new TradesSubscription is built.
        m_model = model == null ? new TradesSubscription(getActivityKey()) : model;

        setContentView(R.layout.trades);
        getToolbar().setTitleText(StringResources.getString(R.string.TRADES));
        
        HorizontalScrollView hScroll = (HorizontalScrollView) findViewById(R.id.h_scroll);
        ViewUtils.setupScroll(hScroll, 2000);

        m_accountSelector = AccountSelector.create(this);
        ViewGroup container = (ViewGroup) findViewById(R.id.account_selector_container);
        m_accountSelector.attach(container);

        m_tradesListView = (ListView) findViewById(R.id.trades_list);
        m_scrollHelper = new ScrollHelper((ScrollControlListView) m_tradesListView);
        m_scrollHelper.restoreState(aSavedInstanceState);

        m_tradesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                TradesTableRow row = (TradesTableRow) getAdapter().getItem(position);
                // Null items and non-trade rows, such as message rows, are only logged.
                if (row != null && row.isTradeRow()) {
                    // A first tap on a collapsed expandable row only expands it. A second tap, or
                    // a tap on a row that cannot expand, opens the details.
                    if (row.isExpandable() && !row.isExpanded()) {
                        m_adapter.prepareRowToggle();
                        m_tradesListView.postInvalidate();
                        m_adapter.toggleRow(position);
                    } else {
                        openTradeDetails(row);
                    }
                } else {
                    Logger.err(String.format("Failed to open Trade Row '%s'", row));
                }
            }
        });

        // After every sort, the host's page state is re-applied and the scroll position is
        // restored from the intent, since a sort reorders the rows under the current scroll.
        getAdapter().setAfterSortAction(new Runnable() {
            public void run() {
                PageTabListener base = getActivityBase();
                if (base != null) {
                    base.applyState((PageState) base.getState());
                }
                if (m_scrollHelper != null) {
                    m_scrollHelper.restoreState(getIntent().getExtras());
                }
            }
        });
    }

    /**
     * Passes the exec id, display name and description as extras. TradeDetailsActivity reads them
     * as the exec id it requests, the title symbol and the exchange text.
     */
    private void openTradeDetails(TradesTableRow aRow) {
        if (aRow != null && aRow.isTradeRow()) {
            Intent intent = new Intent(TradesActivity.this, TradeDetailsActivity.class);
            intent.putExtra("atws.trade.execId", aRow.getTradeId());
            intent.putExtra("atws.trade.symbol", aRow.getDisplayName());
            intent.putExtra("atws.trade.info", aRow.getDescription());
            startActivity(intent);
        } else {
            Logger.err(String.format("Failed to open Trade Row '%s'", aRow));
        }
    }

    @Override
    protected void onShowDelegate() {
        TradesAdapter adapter = getAdapter();
        if (adapter == null) {
            adapter = new TradesAdapter(this);
        }
        adapter.setModel(m_model.getTableModel());

        // The request covers the fixed base fields plus those of the currently visible columns, so
        // a column added in the editor gets its data. updateFilter reports whether that set
        // changed.
        ColumnSet desiredColumns = new ColumnSet(columnIds);
        desiredColumns.addAll(adapter.getVisibleFields());
        boolean filterChanged = m_model.updateFilter(desiredColumns);
        m_accountSelector.onShow();

        super.onShowDelegate();
        adapter.rebuildRows();
        adapter.resetSortState();
        adapter.applySort();
        adapter.refreshColumns();
        adapter.notifyDataSetChanged();
        // Posted to the list, so the scroll restore runs after this method returns and after the
        // data change above has been handled.
        m_tradesListView.post(new Runnable() {
            public void run() {
                m_scrollHelper.restoreState(getIntent().getExtras());
            }
        });
        // A changed field set triggers onUpdate on the subscription and a second reset of the sort
        // state.
        if (filterChanged) {
            m_model.onUpdate();
            adapter.resetSortState();
        }
    }

    /**
     * Creates the adapter on first use. onCreateContent calls this, so later direct uses of
     * m_adapter see the same instance.
     */
    private TradesAdapter getAdapter() {
        if (m_adapter == null) {
            m_adapter = new TradesAdapter(this);
        }
        return m_adapter;
    }

    @Override
    protected void onSaveStateGuarded(Bundle outState) {
        // Scroll state goes both into the bundle and into the intent; onShowDelegate and the
        // after-sort action restore from the intent copy.
        m_scrollHelper.saveState(outState);
        m_scrollHelper.saveToIntent(getIntent());
        super.onSaveStateGuarded(outState);
    }

    @Override
    protected void onPause() {
        m_accountSelector.onPause();
        super.onPause();
    }

    /**
     * Rebuilds the adapter's rows from its model and redraws the list.
     */
    public void getContractView() {
        m_adapter.rebuildRows();
        m_adapter.notifyDataSetChanged();
    }

    /**
     * Saves the scroll position to the intent before resetting the sort, so the restore that
     * follows a sort can read it back.
     */
    public void onRulesChanged() {
        if (m_scrollHelper != null) {
            m_scrollHelper.saveToIntent(getIntent());
        }
        m_adapter.resetSortState();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public PageTabListener<? extends Activity> getActivityBase() {
        // The page host comes from the subscription; the after-sort action applies its state only
        // when it is not null.
        return m_model.getHost();
    }

    @Override
    public ActivityTitleHolder getRequestCode() {
        return m_model.getSelectionModel();
    }

    @Override
    public void onSortChanged(SortEvent aSortEvent) {
        // Sort events go to the adapter; filters are not supported, so onFilterChanged does
        // nothing.
        m_adapter.onSortEvent(aSortEvent);
    }

    @Override
    public void onFilterChanged(String aFilterId, NameValue aValue) {
    }

    @Override
    public boolean supportsFilters() {
        return false;
    }

    @Override
    public List<PageConfigContext<? extends Object>> getContexts() {
        // Offers one page-config entry, Columns. Its action opens either the web-app columns
        // chooser or the native columns editor for the current layout, chosen by the read-only
        // state flag.
        List<PageConfigContext<? extends Object>> list = new ArrayList<PageConfigContext<? extends Object>>();

        Runnable action = new Runnable() {
            public void run() {
                ColumnLayout columnLayout = ColumnLayoutFactory.getCurrentLayout();
                if (Control.getInstance().getReadOnlyState().useWebAppColumnsChooser()) {
                    WebAppColumnsChooserActivity.start(TradesActivity.this, columnLayout);
                } else {
                    ColumnsEditorActivity.start(TradesActivity.this, columnLayout);
                }
            }
        };
        PageConfigContext<String> cc = new PageConfigContext<String>(StringResources.getString(R.string.COLUMNS), PageConfigContext.ItemType.ACTION, action, null, "Columns");
        list.add(cc);
        return list;
    }
}
