/*
 * Base activity for portfolio-style screens, tying a recycler-view table, an optional account
 * selector, settings-menu toggles and row clicks that open contract details. Subclasses must call
 * setupRecyclerView before restoreScrollPosition, because the second wraps the view the first
 * stores. Data changes, row updates and expand toggles all go to the adapter from getTableAdapter.
 * The inner ScrollListener reports the first visible row to the abstract onScrollPositionChanged
 * only while its enabled flag is false. restoreScrollPosition and gaining window focus clear that
 * flag, and onPause and restoreState set it again.
 */
package atws.activity.portfolio;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import utils.Logger;

import app.parse.NameValue;
import app.position.ContractItem;

import atws.activity.base.TitleBarActivity;
import atws.app.R;
import atws.shared.activity.base.PageTabListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.partitions.PartitionUtils;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.resources.StringResources;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.services.ServiceLocator;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.ui.component.AccountSelector;
import atws.shared.ui.table.FixedColumnTableLayoutManager;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.RowTableListener;
import atws.shared.ui.table.RowUpdate;
import atws.shared.ui.table.TableItemDecoration;
import atws.shared.util.ScrollStateManager;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;

import account2.Control;

import data.table.TableRow;

import java.util.List;

public abstract class BasePortfolioActivity<T extends PageType<?>> extends TitleBarActivity<T> implements PageTabListener.PageTabCallback, RowTableListener {

    /**
     * Null until setupRecyclerView runs. getPortfolioRecyclerView, handleActivityResult and
     * scrollToRow use it without a null check.
     */
    private OneWayScrollPaceableRecyclerView recyclerView;
    /**
     * Created only by restoreScrollPosition, so restoreState must check for null when it runs
     * earlier.
     */
    private ScrollStateManager scrollStateManager;
    protected AccountSelector accountSelector;

    /**
     * One listener instance whose enabled flag is switched by the lifecycle methods below, through
     * getScrollListener.
     */
    private final ScrollListener scrollListener = new ScrollListener();

    @Override
    public RecyclerView getRecyclerView() {
        // Returns the cast field rather than the base view. setupRecyclerView therefore reads
        // super.getRecyclerView() directly; calling this override there would return the
        // still-null field.
        return getPortfolioRecyclerView();
    }

    protected ScrollListener getScrollListener() {
        return scrollListener;
    }

    public OneWayScrollPaceableRecyclerView getPortfolioRecyclerView() {
        return recyclerView;
    }

    @Override
    protected boolean isTitleBarEnabled() { return false;  }

    @Override
    protected int getLayoutId() { return R.layout.window_title_default_3dot; }

    @Override
    protected void onDataChanged() {
        getTableAdapter().notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        // Sets enabled to true, which stops position reports while the screen is paused.
        getScrollListener().setEnabled(true);
        if (accountSelector != null) { accountSelector.pause(); }
        super.onPause();
    }

    @Override
    protected void onResumeView() {
        if (accountSelector != null) { accountSelector.resume(); }
        super.onResumeView();
    }

    @Override
    protected void restoreState(Bundle bundle) {
        if (scrollStateManager != null) {
            scrollStateManager.restore(bundle);
        }
        super.restoreState(bundle);
        // The flag is set after the base restore runs, so reporting stays off until window focus
        // returns.
        getScrollListener().setEnabled(true);
    }

    protected AccountChoicerView ensureAccountSelector() {
        // The selector is shown when the primary chooser is enabled or when no account id is
        // available. It is created and attached only once. Later calls only change the container's
        // visibility.
        boolean accountsVisible = Control.getInstance().isPrimaryChooserEnabled()
                || Logger.isEmpty(Control.getInstance().getAccountIdOrDefault());
        ViewGroup container = (ViewGroup)findViewById(R.id.account_selector_container);
        if (accountsVisible && accountSelector == null) {
            accountSelector = AccountSelector.create(this);
            accountSelector.setEditable(false);
            accountSelector.attachTo(container);
        }
        ViewUtils.setVisible(container, accountsVisible);
        View v = findViewById(R.id.acc_spinner);
        // Returns null when acc_spinner is missing or is another view type, so callers must handle
        // null.
        return v instanceof AccountChoicerView ? (AccountChoicerView)v : null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Only gaining focus turns reporting on. Losing focus leaves the flag unchanged.
        if (hasFocus) getScrollListener().setEnabled(false);
    }

    protected void setupRecyclerView(boolean useFixedColumns) {

        recyclerView = (OneWayScrollPaceableRecyclerView)super.getRecyclerView();
        // The layout manager gets the fixed-column choice and the max_scroll dimension converted
        // to pixels.
        FixedColumnTableLayoutManager layoutManager = new FixedColumnTableLayoutManager(useFixedColumns, StringResources.getDimensionPixels(R.dimen.max_scroll));
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // With no item animator, row updates redraw in place without change animations.
        recyclerView.setItemAnimator(null);
        recyclerView.addItemDecoration(new TableItemDecoration(this));
    }

    protected void restoreScrollPosition(Bundle bundle) {
        // A new manager is built around recyclerView on each call, so this must run after
        // setupRecyclerView.
        scrollStateManager = new ScrollStateManager(recyclerView);
        scrollStateManager.restore(bundle);
        getScrollListener().setEnabled(false);
    }

    protected void addComboPositionsConfig(List<PageConfigContext<? extends Object>> list, final Runnable onChanged) {
        // The entry is added only when partitioned and per-user storage exists; otherwise the list
        // is left as it is.
        if (PartitionUtils.isPartitioned()) {
            final ActivityTracker _userPersistentStorage = UserPersistentStorage.getInstance();
            if (_userPersistentStorage != null) {
                Runnable toggleRunnable = new Runnable() {
                    public void run() {
                        // Flips the stored flag first, then runs the caller's refresh. The check
                        // box state was captured when the list was built.
                        _userPersistentStorage.setComboPositionsEnabled(!_userPersistentStorage.isComboPositionsEnabled());
                        onChanged.run();
                    }
                };

                list.add(new PageConfigContext(StringResources.getString(R.string.DISPLAY_COMBO_POSITIONS),
                        PageConfigContext.ItemType.CHECK_BOX_DISMISS, toggleRunnable,
                        Boolean.valueOf(_userPersistentStorage.isComboPositionsEnabled()), "DisplayComboPositions"));
            }
        }
    }

    @SuppressWarnings("rawtypes")
    protected void addCashRowsConfig(List<PageConfigContext<? extends Object>> list, final Runnable onChanged) {
        // Offered only to paid users. Missing storage is logged and no entry is added.
        if (ServiceLocator.getAppController().isPaidUser()) {
            final ActivityTracker _userPersistentStorage = UserPersistentStorage.getInstance();
            if(_userPersistentStorage != null) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        _userPersistentStorage.setDisplayCashRows(!_userPersistentStorage.isDisplayCashRows());
                        onChanged.run();
                    }
                };
                list.add(new PageConfigContext(StringResources.getString(R.string.DISPLAY_CASH_ROWS),
                        PageConfigContext.ItemType.CHECK_BOX_DISMISS, runnable,
                        Boolean.valueOf(_userPersistentStorage.isDisplayCashRows()), "DisplayCashRows"));
            } else {
                Logger.info("UserPersistentStorage is null even though paid user is logged in, cannot create 'Show Cash Balance' " +
                        "config item.");
            }
        }
    }

    @SuppressWarnings("rawtypes")
    protected void addZeroPositionsConfig(List<PageConfigContext<? extends Object>> list, final Runnable onChanged) {
        // Always added. The flag lives in global AppPersistentSettings, not in per-user storage.
        Runnable runnable = new Runnable() {
            public void run() {
                AppPersistentSettings.INSTANCE.setZeroPositionsShown(!AppPersistentSettings.INSTANCE.isZeroPositionsShown()) ;
                onChanged.run();
            }
        };
        list.add(new PageConfigContext(StringResources.getString(R.string.SHOW_ZERO_POSITIONS),
                PageConfigContext.ItemType.CHECK_BOX_DISMISS, runnable,
                AppPersistentSettings.INSTANCE.isZeroPositionsShown(), "ShowZeroPositions"));
    }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (Control.isRelaxedMode()) {
            Logger.debug("BasePortfolioActivity.onActivityResultGuarded() requestCode=" + requestCode + "; resultCode=" + resultCode + "; data=" + data + " on " + this );
        }
        // Request 111 scrolls the table back to horizontal offset 0. For example, an offset of 240
        // gives scrollBy(-240, 0).
        if (requestCode == 111) {
            int offset = -recyclerView.computeHorizontalScrollOffset();
            recyclerView.scrollBy(offset, 0);
        }
    }

    @Override
    public void onRowUpdated(RowUpdate rowUpdate) {
        getTableAdapter().updateRow(rowUpdate);
    }

    @Override
    public boolean isRowClickEnabled() { return true; }

    @Override
    public void onMessageReceived(final String msgHandlerResult, final NameValue errCode) {
        // handleMessage runs on the UI thread whatever thread delivers the message.
        runOnUiThread(new Runnable() {
            public void run() {
                handleMessage(msgHandlerResult, errCode);
            }
        });
    }

    @Override
    public void scrollToRow(int position) {
        recyclerView.scrollToColumn(position);
    }

    public void openContractDetails(ContractItem contractData) throws android.content.pm.PackageManager.NameNotFoundException {
        ContractSelectedParcelable selectedParcelable = new ContractSelectedParcelable(
                contractData.getSymbol(),
                contractData.getStrikeText(),
                contractData.getExpiry(), 
                contractData.getExchange(), 
                contractData.getFormattedName(),
                contractData.getStrikeText(),
                contractData.getLocalSymbol(), 
                contractData.getPrimaryExchange(), 
                contractData.getTradingClass(), 
                contractData.getMultiplier(),
                contractData.getCurrency(),
                contractData.getPrimaryKey());
        // createPackageContext throws NameNotFoundException, which is passed on to callers.
        // onRowClicked and openLegDetails catch and log it.
        Intent intent = new Intent(createPackageContext(ActivityHelper.PACKAGE_NAME, 0), ServiceLocator.getActivityClassProvider().get());
        intent.putExtra("atws.contractdetails.data", selectedParcelable);
        intent.putExtra("atws.contractdetails.availableChartPeriods", contractData.getFormatKey());
        startActivityForResult(intent, 100);
    }

    public void onRowClicked(int position, TableRow row, ContractItem contract) {
        // Cases are checked in order. An empty symbol only logs. A collapsed expandable row
        // expands with no navigation. Anything else, including an already expanded row, opens
        // contract details.
        if (contract.isSymbolEmpty()) {
            Logger.info("Click on dummy position:" + contract.getDebugId());
        } else if (row.isExpandable() && !row.isExpanded() ) {
            getTableAdapter().toggleExpanded(position);
        } else {
            try {
                openContractDetails(contract);
            } catch (PackageManager.NameNotFoundException e) {
                Logger.error("Failed to open contract details for position=" + contract, e);
            }
        }
    }

    protected abstract void onScrollPositionChanged(int position);

    /**
     * Receives AbsListView scroll callbacks and turns them into onScrollPositionChanged calls,
     * holding back positions seen during a fling.
     */
    private class ScrollListener implements AbsListView.OnScrollListener {
        /**
         * The last AbsListView state: 0 is idle and 2 is fling, as compared below.
         */
        private int scrollState;
        /**
         * Set when a position arrived mid-fling. It is cleared when the list reaches idle or when
         * a non-fling scroll dispatches directly.
         */
        private boolean scrollPending;
        private boolean enabled = true;

        void setEnabled(boolean val) { enabled = val; }

        @Override
        public void onScrollStateChanged(AbsListView view, int newState) {
            scrollState = newState;
            // a position seen during a fling is reported once the list comes to rest
            if (scrollPending && newState == 0) {
                scrollPending = false;
                // Reads the position from the view at rest instead of the stale one seen during
                // the fling.
                int firstVisibleItem = view.getFirstVisiblePosition();
                dispatchScrollPosition(firstVisibleItem);
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            // While enabled is true, scrolls are ignored entirely and no pending report is
            // recorded.
            if (!enabled) {
                if (scrollState == 2) {
                    scrollPending = true;
                } else {
                    scrollPending = false;
                    dispatchScrollPosition(firstVisibleItem);
                }
            }
        }

        private void dispatchScrollPosition(int position) {
            BasePortfolioActivity.this.onScrollPositionChanged(position);
        }
    }
}
