/*
 * Main portfolio screen. onCreateActivity builds the table, the account header and a
 * PortfolioFragment adapter, which reuses the controller's fragment unless the screen dimension
 * changed. It then attaches the scroll and row-click listeners and takes the model from the
 * adapter. getContexts builds the settings menu, whose toggles write persisted settings and push
 * the new mode, sort or refresh into the adapter's portfolio data. Symbol search launches with
 * request 99, and its result becomes the table's filter text.
 */
package atws.activity.portfolio;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import utils.Logger;

import portfolio.PortfolioMode;
import portfolio.SortMethod;

import app.position.ContractItem;

import atws.activity.base.ColumnsEditorActivity;
import atws.activity.columnchooser.WebAppColumnsChooserActivity;
import atws.activity.selectcontract.QueryContractActivity;
import atws.activity.selectcontract.QueryContractModes;
import atws.activity.partitions.HeaderBackgroundDrawable;
import atws.app.AppInstance;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.shared.activity.account.AccountHelper;
import atws.shared.activity.base.PageType;
import atws.shared.activity.config.AppConfigDialogHolder;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.resources.StringResources;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.ui.component.AccountChoicerView;
import atws.shared.ui.component.AccountSelector;
import atws.shared.ui.table.BaseTableAdapter;
import atws.shared.ui.table.ColumnLayout;
import atws.shared.ui.table.ColumnLayoutRegistry;
import atws.shared.ui.table.OneWayScrollPaceableRecyclerView;
import atws.shared.ui.table.RowAdapter;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;
import atws.uiutil.RootActivity;

import data.model.rows.PositionRow;

import account2.Control;

import java.util.ArrayList;
import java.util.List;

public class PortfolioActivity extends PortfolioActivityBase<PortfolioController>  {

    /**
     * Held from onPrepareDialog for dialog 82 and cleared in refresh2.
     */
    private AppConfigDialogHolder configDialog;
    private PortfolioController model;
    private AccountHelper accountHelper;

    private PortfolioFragment adapter;
    /**
     * Loaded by loadThemeColors, which must run before setupAccountViews because the selector
     * header is drawn with these colors.
     */
    private int primaryTextColor, headerTriangleColor, titleBackgroundColor;

    @Override
    protected PortfolioTableFragment getTableFragment() { return adapter; }

    @Override
    protected int getRecyclerViewId() {
        return R.id.portfolio_list;
    }

    public AccountHelper getAccountHelper() {
        return accountHelper;
    }

    @Override
    protected RowAdapter getTableAdapter() {
        return adapter;
    }

    @Override
    public PageType.BaseActivityType getActivityType() {
        return SubscriptionManager.PORTFOLIO_KEY;
    }

    @Override
    protected View.OnClickListener getSymbolSearchClickListener() {
        return (new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent(PortfolioActivity.this, QueryContractActivity.class);
                intent.putExtra("atws.selectcontract.local_search_text", StringResources.getString(R.string.GO_TO_SYMBOL_ON_PORTFOLIO));
                intent.putExtra("atws.selectcontract.local_search_mode", QueryContractModes.SearchMode.PORTFOLIO);
                startActivityForResult(intent, 99);
            }
        });
    }


    @Override
    protected void onCreateActivity(Bundle bundle) {
        setContentView(R.layout.portfolio_new);
        getToolbar().setTitleText(StringResources.getString(R.string.PORTFOLIO));
        // Must come before restoreScrollPosition, which wraps the recycler view this creates.
        setupRecyclerView(true);
        restoreScrollPosition(bundle);

        // The current maximum screen dimension is compared with the stored one, then saved so the
        // next creation compares against it.
        int lastScreenOrientation = AppPersistentSettings.INSTANCE.getLastOrientation();
        int currentScreenOrientation = ActivityHelper.getMaxScreenDimension();
        boolean orientationChanged = ActivityHelper.isScreenChanged(lastScreenOrientation, currentScreenOrientation);
        AppPersistentSettings.INSTANCE.setScreenDimension(currentScreenOrientation);

        loadThemeColors();
        setupAccountViews(AccountHelper.isAccountDataVisible());

        PortfolioController m = getController();
        PortfolioFragment2 target = m == null ? null : (PortfolioFragment2)m.getFragment();
        // On a change, all subscriptions are released and the old fragment is dropped, so the new
        // adapter starts without it. With no controller, target is already null.
        if (orientationChanged && m != null) {
            SubscriptionManager.releaseAllExcept(null);
            target = null;
        }

        // The column layout is reset only when the app instance is not yet started.
        if (!AppInstance.getInstance().isStarted()) { ColumnLayoutRegistry.get().resetLayout(); }
        setupAdapter(target);
        OneWayScrollPaceableRecyclerView view = getPortfolioRecyclerView();
        view.addOnScrollListener(new PortfolioScrollListener());
        view.setOnRowClickListener(rowClickListener);

        // Set only after setupAdapter, because getBaseModel returns it. The base onCreateActivity
        // runs last, once the table and model exist.
        model = adapter.getPortfolioFragment();
        super.onCreateActivity(bundle);
    }

    private void loadThemeColors() {
        primaryTextColor = ViewUtils.getThemeColor(this, R.attr.primary_text);
        headerTriangleColor = ViewUtils.getThemeColor(this, R.attr.normal_portoflio_header_triangle);
        titleBackgroundColor = ViewUtils.getThemeColor(this, R.attr.windowTitleBG);
    }

    private void toggleAccountData() {
        boolean visible = !AccountHelper.isAccountDataVisible();
        AppPersistentSettings.INSTANCE.setAccountDataVisible(visible);
        setupAccountViews(visible);
    }

    @Override
    protected void releaseAccountHelper() {
        super.releaseAccountHelper();
        // accountHelper is created lazily in setupAccountViews and may still be null here.
        if (accountHelper != null) {
            accountHelper.release();
        }
    }

    private void setupAdapter(PortfolioFragment2 target) {
        adapter = new PortfolioFragment(this, target);
        getPortfolioRecyclerView().setAdapter(adapter);
    }

    @Override
    protected PageType<?> getBaseModel() { return model; }

    @Override
    protected void handleActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK, and 99 is the symbol-search request. A non-null search text
        // becomes the filter. The base class is always called afterwards, which handles request
        // 111.
        if ((resultCode == -1) && (requestCode == 99) && (data != null)) {
            String searchText = data.getStringExtra("atws.selectcontract.local_search_text");
            if (searchText != null) {
                adapter.getPortfolioData().setFilterText(searchText);
            }
        }
        super.handleActivityResult(requestCode, resultCode, data);
    }

    private boolean hasManyRows() {
        // True when the row count exceeds 1.2 times the row limit. For example, a limit of 50
        // gives a threshold of 60, so 61 rows returns true.
        return adapter.getRows().size() > (adapter.getPortfolioData().getRowLimit() * 1.2D);
    }

    private void setupAccountViews(boolean visible) {

        // The selector is created once. Its header container, if present, gets a background built
        // from the theme colors.
        if (accountSelector == null) {
            ViewGroup group = (ViewGroup)findViewById(R.id.account_selector_container);
            accountSelector = AccountSelector.create(this, R.layout.account_selector_portfolio, true, false, primaryTextColor);
            accountSelector.setEditable(false);
            accountSelector.attachTo(group);
            View container = accountSelector.getView().findViewById(R.id.account_chooser_top_container);
            if (container != null) {
                container.setBackgroundDrawable(new HeaderBackgroundDrawable(titleBackgroundColor, headerTriangleColor));
            }
        }

        // The first call creates the AccountHelper from the decor view and spinner without using
        // visible. Later calls apply visible and reset the portfolio mode from
        // AccountHelper.getDisplayMode().
        if (accountHelper == null) {
            View spinner = findViewById(R.id.acc_spinner);
            AccountChoicerView nv = (spinner instanceof AccountChoicerView) ? (AccountChoicerView) spinner : null;
            nv.setBoldAppearance(true);
            nv.setCustomtextSize(StringResources.getDimension(R.dimen.portfolio_allpos_text_label_size));
            accountHelper = new AccountHelper(getWindow().getDecorView(), nv);
        } else {
            accountHelper.setVisible(visible);
            adapter.getPortfolioData().setPortfolioMode(AccountHelper.getDisplayMode());
        }
    }

    private void setSortMethod(SortMethod sortMethod) {
        adapter.getPortfolioData().setSortMethod(sortMethod);
        // The whole data set is notified because sorting can move every row.
        getPortfolioRecyclerView().getAdapter().notifyDataSetChanged();
    }

    public void showSortDialog() {
        SortMethod current = adapter.getPortfolioData().getSortMethod();
        // Lists the labels of SortMethod.getAll(). The checked index is that of the current
        // method, or 0 when none matches. Picking one applies it and dismisses the dialog.
        final SortMethod[] supportedMethods = SortMethod.getAll().toArray(new SortMethod[0]);
        String[] methodLabels = new String[supportedMethods.length];
        int checkedItem = 0;

        for (int i = 0; i < supportedMethods.length; ++i) {
            methodLabels[i] = supportedMethods[i].getLabel();
            if (supportedMethods[i] == current) { checkedItem = i; }
        }

        new AlertDialog.Builder(this)
            .setTitle(R.string.SELECT_SORT_METHOD)
            .setSingleChoiceItems(methodLabels, checkedItem, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    SortMethod sortMethod = supportedMethods[which];
                    setSortMethod(sortMethod);
                    dialog.dismiss();
                }
            }).create().show();
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        // For dialog 82, keeps the holder and supplies one action, the SEARCH_QUOTE label paired
        // with hasManyRows() as its flag.
        if (id == 82) {
            configDialog = (AppConfigDialogHolder)dialog;
            ArrayList<Pair> actions = new ArrayList<>();
            actions.add(new Pair(StringResources.getString(R.string.SEARCH_QUOTE), Boolean.valueOf(hasManyRows())));
            configDialog.onItemsLoaded(actions);
        }
        super.onPrepareDialog(id, dialog);
    }


    @Override
    protected void onScrollPositionChanged(int position) {
        // The row at the reported first visible position is marked unchecked.
        adapter.getPortfolioData().setRowChecked(position, false);
    }

    @Override
    public RootActivity<PortfolioActivity> createPresenterFactory() {
        return new RootActivity<PortfolioActivity>(PortfolioActivity.class);
    }

    @Override
    public void refresh2() {
        super.refresh2();
        // The held dialog reference is dropped after the base refresh.
        configDialog = null;
    }

    @Override
    @SuppressWarnings("rawtypes")
    public List<PageConfigContext<? extends Object>> getContexts() {
        // Entries appear in this order: account data, FX, combo, cash rows, zero positions, delta
        // theta, close-all, sorting, columns. The combo and cash entries may be left out by the
        // base helpers.
        List<PageConfigContext<? extends Object>> list = new ArrayList<>();
        Runnable r1;
        r1 = new Runnable() {
            public void run() {
                toggleAccountData();
            }
        };
        list.add(new PageConfigContext(StringResources.getString(R.string.SHOW_ACCOUNT_DATA),
                PageConfigContext.ItemType.CHECK_BOX_DISMISS, r1, AccountHelper.isAccountDataVisible(),
                "ShowAccountData"));

        r1 = new Runnable() {
            public void run() {
                AppPersistentSettings settings = AppPersistentSettings.INSTANCE;
                // Flips the FX flag, then maps the new value to FX or STANDARD mode. For example,
                // false becomes true and sets FX.
                settings.setFxEnabled(!settings.isFxEnabled());
                PortfolioMode mode;
                if(settings.isFxEnabled()) {
                    mode = PortfolioMode.FX;
                } else {
                    mode = PortfolioMode.STANDARD;
                }
                adapter.getPortfolioData().setPortfolioMode(mode);
            }
        };
        list.add(new PageConfigContext(StringResources.getString(R.string.ENABLE_FX_PORTFOLIO),
                PageConfigContext.ItemType.CHECK_BOX_DISMISS, r1,
                AppPersistentSettings.INSTANCE.isFxEnabled(), "EnableFxPortfolio"));

        // A shared refresh runnable passed to the three base-class toggles, so each one reloads
        // portfolio data after changing its flag.
        final Runnable refreshRunnable = new Runnable() {
            public void run() {
                adapter.getPortfolioData().refresh();
            }
        };

        addComboPositionsConfig(list, refreshRunnable);
        addCashRowsConfig(list, refreshRunnable);
        addZeroPositionsConfig(list, refreshRunnable);

        r1 = new Runnable() {
            public void run() {
                // Flips delta theta, forces account data visible, and recomputes the display mode
                // from the new settings.
                AppPersistentSettings.INSTANCE.setDeltaThetaEnabled(!AppPersistentSettings.INSTANCE.isDeltaThetaEnabled());
                accountHelper.setAccountDataVisible(true);
                adapter.getPortfolioData().setPortfolioMode(AccountHelper.getDisplayMode());
            }
        };

        list.add(new PageConfigContext(StringResources.getString(R.string.SHOW_SPX_BETA_WEIGHT),
                PageConfigContext.ItemType.CHECK_BOX_DISMISS, r1,
                AppPersistentSettings.INSTANCE.isDeltaThetaEnabled(), "ShowDeltaTheta"));
        ActivityHelper.addCloseAllPositionsAction(this, list);
        // The label is the SORTING text, ": " and the current method's label, captured when the
        // menu is built.
        PageConfigContext sortItem = new PageConfigContext(
                new StringBuilder(StringResources.getString(R.string.SORTING)).append(": ").
                append(AppPersistentSettings.INSTANCE.getSortMethod().getLabel()).toString(),
                PageConfigContext.ItemType.ACTION, new Runnable() {
            public void run() {
                showSortDialog();
            }
        }, null, "SelectSortMethod");
        list.add(sortItem);

        Runnable columnsRunnable = new Runnable() {
            public void run(){
                ColumnLayout columnLayout = ColumnLayoutRegistry.get();
                // Read-only state opens the web-app column chooser; otherwise the column editor
                // opens.
                if (Control.getInstance().getReadOnlyState().isReadOnly()) {
                    WebAppColumnsChooserActivity.start(PortfolioActivity.this, columnLayout);
                } else {
                    ColumnsEditorActivity.start(PortfolioActivity.this, columnLayout);
                }
            }
        };
        list.add(new PageConfigContext(StringResources.getString(R.string.COLUMNS),
                PageConfigContext.ItemType.ACTION, columnsRunnable, null, "Columns"));
        return list;
    }

    /**
     * Initialised at construction, so it is ready when onCreateActivity attaches it.
     */
    private final BaseTableAdapter.OnRowClickListener rowClickListener = new BaseTableAdapter.OnRowClickListener() {
        @Override
        public void onRowClick(int position, RecyclerView.Adapter adapter) {
            // The parameter named adapter shadows the field, so the field is reached through
            // PortfolioActivity.this.
            int rowsNum = PortfolioActivity.this.adapter.getRows().size();
            // Clicks at or beyond the row count, such as position 10 with 10 rows, are logged and
            // ignored. Placeholder rows are ignored without logging.
            if (position < rowsNum) {
                PositionRow row = (PositionRow)PortfolioActivity.this.adapter.getRowAt(position);
                if (row.isPlaceholder()) return;
                ContractItem contract = row.getContract();
                PortfolioActivity.this.onRowClicked(position, row, contract);
            } else {
                Logger.info("ignored click on row num " + position + " since out of rows num=" + rowsNum);
            }
        }
    };
}
