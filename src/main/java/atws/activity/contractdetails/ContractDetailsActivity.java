/*
 * Runs the contract details screen. It reads a contract record from the launching intent, builds
 * the position, security, partition, price, order and options panels and an optional inline chart,
 * and refreshes all of them from updateRunnable whenever the record, account or market data
 * availability changes. A ContractDetailsSubscription holds the current news/research/reports
 * page, chart data, quote listener and list subscriptions, and is reused from the current
 * controller when it matches the same contract. A ViewFlipper shows one page at a time, and its
 * height is rechecked after the first global layout and after each page switch or research load.
 * Buy, sell, close, chart, wheel and option actions start other activities with intent extras
 * built from the record, or from the selected parcelable where the record lacks a value.
 */
package atws.activity.contractdetails;

import account.Account;
import account.ContractListener;

import account2.AccountColumns;
import account2.Control;
import account2.ContractRecord;
import account2.MktDataAvailability;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import utils.AppLogger;
import utils.Logger;
import utils.NumberParser;

import columns.ColumnSet;
import columns.Columns;

import app.position.DataContext;
import position.Position;

import atws.activity.base.AddToWatchListDialog;
import atws.activity.base.BaseActivity;
import atws.activity.booktrader.BookTraderActivity;
import atws.activity.closeallpositions.CloseAllPositionsListener;
import atws.activity.combo.OptionChainActivity;
import atws.activity.combo.webapp.WebAppComboActivity;
import atws.activity.futurespread.FutureSpreadActivity;
import atws.activity.orders.OrderEditActivity;
import atws.activity.orders.OrdersTableActivity;
import atws.activity.selectcontract.QueryContractActivity;
import atws.activity.swiftorder.SwiftOrderActivity;
import atws.app.AppInstance;
import atws.app.R;
import atws.chart.FullScreenChartActivity;
import atws.shared.activity.base.BaseSubscription;
import atws.shared.activity.base.MarketDataAvailabilityStorage;
import atws.shared.activity.base.MktDataAvailabilityDialog;
import atws.shared.activity.pageconfig.PageConfigContext;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.activity.pageconfig.PageItemsListener;
import atws.shared.activity.detail.BaseOrderPanel;
import atws.shared.activity.detail.ContractDetailsHost;
import atws.shared.activity.detail.OptionsActions;
import atws.shared.activity.detail.OptionsButtonsPanel;
import atws.shared.activity.detail.QuoteDetailsLauncher;
import atws.shared.activity.detail.StudySubscriptionLogic;
import atws.shared.activity.liveorders.ChildOrderGapHolder;
import atws.shared.activity.liveorders.StatusView;
import atws.shared.activity.selectcontract.ContractSelectedParcelable;
import atws.shared.chart.ChartPaintData;
import atws.shared.chart.ChartPanel;
import atws.shared.chart.ChartSettingsDialog;
import atws.shared.chart.ChartSurface;
import atws.shared.chart.XScroll;
import atws.shared.list.ListLogic;
import atws.shared.list.ListLogicProvider;
import atws.shared.list.ListSubscription;
import atws.shared.list.ListTable;
import atws.shared.list.RowLogic;
import atws.shared.list.TitleProvider;
import atws.shared.services.ServiceLocator;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.persistent.UserSettings;
import atws.shared.quotes.QuoteListener;
import atws.shared.quotes.QuoteListenerCallback;
import atws.shared.resources.ResourceUtils;
import atws.shared.ui.component.AccountChooser;
import atws.shared.ui.component.FabExpander;
import atws.shared.ui.component.VerticalEllipsisForConfig;
import atws.shared.ui.table.TableColumn;
import atws.shared.ui.table.TableModel;
import atws.shared.ui.table.TableViewHolder;
import atws.shared.util.ViewUtils;

import atws.uiutil.ActivityHelper;

import chart.ChartData;

import contract.ContractId;
import contract.SecType;
import contract.SymbolInfo;
import contract.UnderlyingInfo;

import data.contract.ContractDetails;
import control.orders.model.OrderRow;
import data.table.RowData;
import data.table.SecTypeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Besides the live orders table it inherits, it serves as host for the options buttons panel, the
 * page config ellipsis menu, the market data availability dialog and quote updates;
 * onContractUpdated is the entry point that schedules a full panel refresh.
 */
public class ContractDetailsActivity extends OrdersTableActivity<ContractDetailsSubscription> implements CloseAllPositionsListener, MktDataAvailabilityDialog.Listener, PageConfigProvider, ContractDetailsHost, OptionsActions, QuoteListenerCallback {

    /**
     * The tab bar and its separator are visible only when research is enabled or forceTabs is set;
     * otherwise newsLabel shows in their place, as switched by updateTabVisibility.
     */
    private TabLayout tabLayout;
    private View tabsSeparator;
    private View newsLabel;

    /**
     * Tab positions 0, 1 and 2 map to NEWS, RESEARCH and REPORTS, which is not this declaration
     * order, so an ordinal is never a tab index; the ordinal is what openNeighborContract passes
     * to the next screen.
     */
    public enum Page {
        PAGE_NEWS,
        PAGE_REPORTS,
        PAGE_RESEARCH
    }

    /**
     * Shared base set; onCreateContent copies it for each new QuoteListener and appends news,
     * daily P&L and the extra column to the copy, so this static set itself is never changed by
     * this class.
     */
    private static final ColumnSet defaultColumns = new ColumnSet(
            Columns.SYMBOL, Columns.LAST_PRICE, Columns.CHANGE, Columns.CHANGE_PERCENT, Columns.BID,
            Columns.ASK, Columns.BID_SIZE, Columns.ASK_SIZE, Columns.VOLUME, Columns.HIGH,
            Columns.LOW, Columns.OPEN, Columns.CLOSE, Columns.AVG_VOLUME, Columns.WEEK52_HIGH,
            Columns.WEEK52_LOW, Columns.IMPLIED_VOLATILITY, Columns.HISTORICAL_VOLATILITY, Columns.OPTION_VOLUME, Columns.OPEN_INTEREST, Columns.POSITION,
            Columns.AVG_PRICE, Columns.MARKET_VALUE, Columns.UNREALIZED_PNL, Columns.REALIZED_PNL, Columns.EXCHANGE, Columns.DESCRIPTION, Columns.MARKET_CAP, Columns.DIVIDEND_YIELD, Columns.DESCRIPTION,
            Columns.PE_RATIO, Columns.EPS, Columns.DELAY_STATUS, Columns.TRADING_HOURS, Columns.LAST_SIZE, Columns.MARK_PRICE, Columns.SHORTABLE);

    private static final AppLogger LOG = new AppLogger("ContractDetailsActivity: ");

    /**
     * Starting keys of the DataContext handed to a new QuoteListener; onCreateContent appends
     * exactly one P&L key to that context when P&L is enabled.
     */
    private static final String[] contractColumnKeys = {
            "c", "cl", "cs",
            "fp", "p", "ap", "fupl", "mv", "a", "cb"};

    /**
     * Static and mutable, so it affects every instance: when true, updateTabVisibility takes the
     * branch that makes the tabs visible even though research is off.
     */
    public static boolean forceTabs = false;

    /**
     * Lazily set by getOrCreateDetailsModel; stays null until the first call, which is why other
     * code goes through that method rather than this field.
     */
    private ContractDetailsSubscription detailsModel;

    /**
     * Needs contract to be assigned first, because both the match test and the new subscription
     * use it. Reusing a matching current controller keeps chart data, the selected page and the
     * quote listener across activity recreation; a mismatch builds a fresh subscription for this
     * contract.
     */
    protected ContractDetailsSubscription getOrCreateDetailsModel() {
        if (detailsModel == null) {
            final ContractDetailsSubscription prev = getCurrentController();
            if (prev != null && prev.matches(contract)) {
                detailsModel = prev;
            } else {
                detailsModel = new ContractDetailsSubscription(this, contract);
            }
        }
        return detailsModel;
    }

    /**
     * Hands the base activity the same cached subscription, so there is one controller per screen.
     */
    @Override
    protected BaseSubscription getDefaultController() {
        return getOrCreateDetailsModel();
    }

    public static AppInstance getAppSettings() {
        return AppInstance.getInstance();
    }

    /**
     * True when onCreateContent got a saved state; ContractLayoutListener clears it after the
     * first layout.
     */
    private boolean m_wasRecreated;

    public static Control getAppModel() {
        return Control.getInstance();
    }

    /**
     * Taken from the subscription when one is stored there, otherwise created once in
     * onCreateContent and stored back, so a recreated screen keeps the same listener.
     */
    private QuoteListener m_quotesMonitor;

    /**
     * Volatile because it is read from callbacks that may run off the UI thread; while true, chart
     * resizing and the options/futures launches are skipped. onShowDelegate sets it to false.
     */
    private volatile boolean m_animationRunning;

    private View m_ordersSeparator;

    private OptionsButtonsPanel m_optionsButtonsPanel;

    /**
     * globalLayoutCalled turns true after the first global layout; until then
     * scheduleHeightRecheck only sets heightRecheckPending, and ContractLayoutListener runs that
     * deferred recheck.
     */
    private boolean globalLayoutCalled;
    private boolean heightRecheckPending;

    private ViewGroup m_contentView;

    private BaseOrderPanel m_orderPanel;

    private ContractDetailsPositionPanel m_cprPanel;

    private ChartPanel m_chartAdapter;

    private SecurityPanel m_securityPanel;

    private PartitionsPanel m_partitionsPanel;

    private ContractResearchView m_researchPanel;

    private XScroll m_scrollView;

    private ContractSelectedParcelable m_contractSelected;

    private ViewFlipper m_viewFlipper;

    private WheelAdBanner m_wheelAdRow;

    @Override
    public String getMktDataStatusText() {
        // Depends on m_mktDataStorage, which onCreateContent assigns, so this must not be called
        // before content creation.
        return m_mktDataStorage.getStatusText().toString();
    }

    /**
     * The two list panels and their container views; showFlipperPage moves exactly one container
     * at a time into the flipper.
     */
    private ContractDetailsBase newsPanel;
    private ContractDetailsBase reportsPanel;
    private View newsPanelContainer;
    private View reportsPanelContainer;

    /**
     * Gives the current list provider's logic the scroll events, then adds the scroll-change hook.
     * With no provider, or a provider without list logic, the XScroll's own listener is cleared so
     * a previous page's logic no longer gets events.
     */
    protected void startListenScroll() {
        if (getCurrentNewsProvider() != null) {
            Logger.debug("ContractDetailsActivity.startListenScroll getCurrentNewsProvider()=" + getCurrentNewsProvider());
            final ListLogic m = getCurrentNewsProvider().getListLogic();
            Logger.debug(" logic=" + m);
            if (m != null) {
                m.startListenScroll();
            } else {
                m_scrollView.setOnScrollListener(null);
            }
        } else {
            m_scrollView.setOnScrollListener(null);
        }
        // Runs on every path, so the FAB scroll hook is there whichever page is shown.
        attachScrollListener();
    }

    /**
     * Every call sets a fresh listener on the scroll view, replacing the one before, so calling it
     * repeatedly does not stack listeners.
     */
    private void attachScrollListener() {
        if (m_scrollView != null) {
            m_scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                @Override
                public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                    // Only vertical changes are forwarded; the current provider is looked up on
                    // every event, so a tab switch redirects them with no need to re-register.
                    if (oldScrollY != scrollY && getCurrentNewsProvider() != null) {
                        getCurrentNewsProvider().onScrolled(scrollY);
                    }
                }
            });
        }
    }

    private StudySubscriptionLogic m_mktDataLogic;
    private MarketDataAvailabilityStorage m_mktDataStorage;

    private FloatingActionButton fab;
    private FabExpander animator;

    private AccountChooser m_accountChooser;

    /**
     * Parses the record's position string with parseSize, so an empty or unparsable string counts
     * as zero.
     */
    public int getPositionSize() {
        return parseSize(contract.getPositionString());
    }

    /**
     * Floors the parsed value and turns empty or invalid input into zero: "12" gives 12, "" gives
     * 0, and an invalid parse result gives 0 rather than an error.
     */
    public static int parseSize(String strSize) {
        final long size = Logger.isNotEmpty(strSize) ? NumberParser.parseLong(strSize, NumberParser.Rounding.APPLY_FLOOR) : 0L;
        return (int) (!Logger.isInvalid(size) ? size : 0L);
    }

    /**
     * News list panel; it wires its list only when the news feature is on, otherwise it hides the
     * whole news container at construction time.
     */
    private class NewsPanel extends ContractDetailsBase {
        NewsPanel() {
            super(ContractDetailsActivity.this);
            if (ContractDetailsActivity.isNewsAvailable()) {
                setListView((ListView) findViewById(R.id.news_list));
                setListLogic(new ListLogic(this) {
                    @Override
                    protected RowLogic createRowLogic(Activity activity, ListTable table, ListLogicProvider provider) {
                        return new BoldTitleNewsLogic((ContractDetailsActivity) activity, table, provider);
                    }
                });
                // Needs m_scrollView assigned already, which is why onCreateContent looks up the
                // scroll view before building this panel; the same lock flag is used by
                // ReportsPanel and onPrepareDialog.
                ContractDetailsActivity.this.m_scrollView.lock(2L);
            } else {
                ContractDetailsActivity.this.findViewById(R.id.news_container).setVisibility(View.GONE);
            }
        }

        @Override public ListSubscription getSubscription() {
            return getOrCreateDetailsModel().getNewsSubscription();
        }

        @Override public View getContainer() {
            return findViewById(R.id.news_container);
        }

        @Override public TextView getTitleView() {
            return (TextView) findViewById(R.id.news_label);
        }

        /**
         * Forwards the scroll offset to the FAB expander when there is one; the false argument is
         * passed the same way by both list panels.
         */
        @Override public void onScrolled(int scrollY) {
            if (animator != null) {
                animator.onScroll(false, scrollY);
            }
        }

    }

    /**
     * Reports list panel, shown for both the research and the reports pages by
     * getCurrentNewsProvider; it is wired only when isResearchEnabled is true.
     */
    private class ReportsPanel extends ContractDetailsBase {
        ReportsPanel() {
            super(ContractDetailsActivity.this);
            if (isResearchEnabled()) {
                setListView((ListView) findViewById(R.id.reports_list));
                setListLogic(new ListLogic(this) {
                    @Override
                    protected RowLogic createRowLogic(Activity activity, ListTable table, ListLogicProvider provider) {
                        return new BoldTitleNewsLogic((ContractDetailsActivity) activity, table, provider);
                    }
                });
                ContractDetailsActivity.this.m_scrollView.lock(2L);
            }
            else {
                ContractDetailsActivity.this.findViewById(R.id.reports_container).setVisibility(View.GONE);
            }
        }

        @Override public ListSubscription getSubscription() {
            return getOrCreateDetailsModel().getReportsSubscription();
        }

        @Override public View getContainer() {
            return findViewById(R.id.reports_container);
        }

        @Override public TextView getTitleView() {
            // Reports have no title view of their own, so callers must handle a null title.
            return null;
        }

        @Override public void onScrolled(int scrollY) {
            if (animator != null) {
                animator.onScroll(false, scrollY);
            }
        }
    }

    public ContractRecord getContract() {
        return contract;
    }

    public XScroll getScrollView() {
        return m_scrollView;
    }

    public boolean isAnimationRunning() {
        return m_animationRunning;
    }


    /**
     * Read-only mode comes from the app settings, and it blocks trading in isTradableNow and order
     * quantities in updateRunnable.
     */
    private static boolean isReadOnly() {
        return getAppSettings().isReadOnly();
    }

    /**
     * A closed contract never gets an inline chart. Otherwise the chart shows on tablets, in
     * landscape, or when trading is not possible now; for example a tradable stock on a phone in
     * portrait gets no inline chart and the full-chart button is offered instead.
     */
    private boolean canShowChart() {
        return !isClosedContract() && (ViewUtils.isTablet() || isLandscape() || !isTradableNow());
    }

    /**
     * Same result as isTradableNow, whose check already contains the tradability test repeated
     * here.
     */
    boolean isTradableContract() {
        return isTradableNow() && SecType.isTradable(m_secType);
    }

    /**
     * Requires a writable session, a security type that can trade now, and a tradable security
     * type.
     */
    private boolean isTradableNow() {
        return !isReadOnly() && m_secType.canTrade() && SecType.isTradable(m_secType);
    }

    private boolean isClosedContract() {
        return m_secType.isClosed();
    }

    /**
     * One-shot listener for the content view's first global layout: sizes the chart, loads chart
     * history, and runs any height recheck that was requested before layout existed.
     */
    private final class ContractLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final ContractDetailsSubscription m_data;

        ContractLayoutListener(ContractDetailsSubscription data) {
            m_data = data;
        }

        @Override public void onGlobalLayout() {
            LOG.log("onGlobalLayout");
            updateChartSize(-1);

            // These two statements end with history loaded whenever a chart panel exists, whether
            // or not the screen was recreated.
            boolean needLoadChartHistory = m_wasRecreated && m_chartAdapter != null;
            if (!needLoadChartHistory && m_chartAdapter != null) {
                needLoadChartHistory = true;
            }
            if (needLoadChartHistory) {
                m_data.getChartData().loadHistory();
            }
            m_wasRecreated = false;
            // Removed at once so the sizing and history load happen only for the first layout.
            m_contentView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            globalLayoutCalled = true;
            LOG.log(" m_reCheckHeightAfterFirstLayout=" + heightRecheckPending);
            // A tab switch or page show that came before this first layout only set the pending
            // flag; the recheck runs here, when real view heights are known.
            if (heightRecheckPending) {
                heightRecheckPending = false;
                reCheckHeight(m_viewFlipper);
            }
        }
    }

    /**
     * Returns the laid-out height; a view that has no height yet and is not shown is measured
     * instead, so panels still hidden give a usable estimate rather than zero.
     */
    protected static int getViewHeight(View panelToAlign) {
        int panelToAlignHeight = panelToAlign.getHeight();
        if (panelToAlignHeight == 0 && !panelToAlign.isShown()) {
            panelToAlign.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            panelToAlignHeight = panelToAlign.getMeasuredHeight();
            LOG.log(" zero panelToAlign height; panel not yet shown; measuredHeight=" + panelToAlignHeight);
        }
        return panelToAlignHeight;
    }

    @Override
    public ChartSurface getChartSurface() {
        return m_chartAdapter;
    }

    /**
     * Account change callbacks may arrive off the UI thread, so the work is posted to it. Only a
     * different account than lastSnapshot resets the position and security panels and resubscribes
     * quotes, which drops data tied to the old account.
     */
    private final ContractListener m_mainListener = new ContractListener() {
        @Override
        public void onAccountChanged(final Account account) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!Logger.areEqual(account, lastSnapshot)) {
                        m_cprPanel.reset();
                        m_securityPanel.reset();
                        // Unsubscribe comes before subscribe so the listener ends with exactly one
                        // subscription, now for the new account.
                        contract.unsubscribe(m_quotesMonitor, true);
                        contract.subscribe(m_quotesMonitor);
                        lastSnapshot = account;
                    }
                }
            });
        }
    };

    /**
     * Seeded in onCreateContent with the current account, so the immediate callback made by
     * onShowDelegate does nothing unless the account really changed in between.
     */
    private Account lastSnapshot;

    /**
     * Feature flag read from the app model; it decides both whether NewsPanel wires its list and
     * whether the news column is added.
     */
    static boolean isNewsAvailable() {
        return getAppModel().getFeatures().hasNews();
    }

    @Override
    public void onContractUpdated(ContractRecord record) {
        scheduleUpdate();
    }

    /**
     * Posts the shared runnable to the UI thread, so record updates from any thread refresh the
     * panels there.
     */
    public void scheduleUpdate() {
        runOnUiThread(updateRunnable);
    }

    private ContractRecord contract;

    /**
     * True only when the research feature is on and bit 0 of the contract's fundamentals flags is
     * set; it gates the reports list and the tab bar.
     */
    boolean isResearchEnabled() {
        return Control.getInstance().getFeatures().hasResearch() && (contract.getFundamentalsFlags() & 1) > 0;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns false to show no options menu when there are no page config actions.
        return getContexts().isEmpty() ? false : super.onCreateOptionsMenu(menu);
    }

    @Override
    protected int getTitleLayoutId() {
        return R.layout.window_title_contract_details;
    }

    /**
     * Null when the news panel has no list logic, which is the case when news is unavailable.
     */
    public TableModel getNewsAdapter() {
        final ListLogic m = newsPanel.getListLogic();
        return m == null ? null : m.getAdapter();
    }

    public ListView getNewsListView() {
        return newsPanel.getListView();
    }

    public TableModel getReportsAdapter() {
        final ListLogic m = reportsPanel.getListLogic();
        return m == null ? null : m.getAdapter();
    }

    public ListView getReportsListView() {
        return reportsPanel.getListView();
    }

    /**
     * Maps the page stored in the subscription to a list panel; research and reports both use
     * reportsPanel, and any other value gives null, which the callers test for.
     */
    private ContractDetailsBase getCurrentNewsProvider() {
        final ContractDetailsBase newsProvider1;
        switch (getOrCreateDetailsModel().getCurrentPage()) {
            case PAGE_NEWS:
                newsProvider1 = newsPanel;
                break;
            case PAGE_RESEARCH:
            case PAGE_REPORTS:
                newsProvider1 = reportsPanel;
                break;
            default:
                newsProvider1 = null;
        }
        return newsProvider1;
    }

    /**
     * Changes layout params only and skips a null view; callers must request layout themselves for
     * the change to take effect.
     */
    private static void setViewHeight(View view, int size) {
        if (view != null) {
            view.getLayoutParams().height = size;
        }
    }

    private static void resetViewHeight(View view) {
        if (view != null) {
            view.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    /**
     * The key must match the one read back in onCreateContent; the order panel and FAB expander
     * save their own state into the same bundle.
     */
    @Override protected void onSaveStateGuarded(Bundle outState) {
        outState.putParcelable("atws.form.quotes.mktDataAvailability", m_mktDataStorage);
        if (animator != null) {
            animator.saveState(outState);
        }
        m_orderPanel.saveState(outState);
    }

    /**
     * Full refresh of every panel from the current record, run on the UI thread by scheduleUpdate.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override public void run() {
            // positionSize comes from the helper for the contract's exchange, while ordersQty is
            // the parsed record position and is zero in read-only mode, so panels there offer no
            // quantity.
            final int positionSize = ActivityHelper.getPositionSize(contract, contract.getExchange(), false);
            final int ordersQty = isReadOnly() ? 0 : getPositionSize();
            // The position panel reports whether its by-trades view is shown, which changes the
            // space left for the chart.
            boolean showByTradesEnabled = m_cprPanel.update(contract, ordersQty, positionSize);
            m_securityPanel.update(contract, positionSize);
            m_partitionsPanel.update(contract, positionSize);
            if (m_chartAdapter != null) {
                m_chartAdapter.update(contract);
            } else {
                // With no inline chart there is no paint callback to report loading done, so it is
                // reported here.
                BaseActivity.notifyContentLoaded();
            }

            String title = ViewUtils.getTitle(SymbolInfo.fromRecord(contract), contract.getSecType());
            // An empty formatted title falls back to the selected symbol, and to an empty string
            // if there is none; updateTitle then keeps the title it has.
            if (Logger.isEmpty((CharSequence) title)) {
                final SymbolInfo s = (m_contractSelected != null) ? m_contractSelected.getSymbolInfo() : null;
                title = (s != null) ? ViewUtils.getSymbolTitle(s) : "";
            }
            updateTitle(title);
            m_orderPanel.update(contract, positionSize);
            m_pricePanel.update(contract, positionSize);
            // The resize is posted so it runs after the by-trades view has been laid out and its
            // height is known.
            if (showByTradesEnabled) {
                m_contentView.post(new Runnable() {
                    @Override public void run() {
                        updateChartSize(-1);
                    }
                });
            }
            m_mktDataLogic.checkStudySubscription(contract);
            // Wheel support comes from the record's capabilities, and both the wheel button and
            // its ad also require a tradable contract.
            boolean showWheel = MktDataAvailability.isWheelSupported(contract.getCapabilities());
            setWheelVisible(showWheel);
            setWheelAdVisible(showWheel);
            // Runs on each refresh because isResearchEnabled depends on the record's fundamentals
            // flags, which may arrive after creation.
            updateTabVisibility();
        }
    };

    /**
     * Shown only when both the capability flag and tradability hold.
     */
    private void setWheelVisible(boolean visible) {
        final boolean show = isTradableContract() && visible;
        m_optionsButtonsPanel.setWheelVisible(show);
    }

    /**
     * The banner field is null when the user setting is off or after dismissal, so the null check
     * covers both.
     */
    private void setWheelAdVisible(boolean visible) {
        if (m_wheelAdRow != null) {
            m_wheelAdRow.setVisible(isTradableContract() && visible);
        }
    }

    /**
     * Clearing the field makes later calls to setWheelAdVisible do nothing, so the ad stays hidden
     * once the wheel screen has been opened.
     */
    private void dismissWheelAd() {
        if (m_wheelAdRow != null) {
            m_wheelAdRow.dismiss();
            m_wheelAdRow = null;
        }
    }

    /**
     * contractsQty is -1 when the intent carried no contract list, which hides both buttons just
     * as a single-contract list does.
     */
    private void setupNavButtons(final int contractsQty) {
        final View prevButton = findViewById(R.id.prev_contract_Button);
        ViewUtils.setContentDescription(prevButton, R.string.PREV_BUTTON, "PREVIOUS_BTN");

        final View nextButton = findViewById(R.id.next_contract_Button);
        ViewUtils.setContentDescription(nextButton, R.string.NEXT_BUTTON, "NEXT_BTN");

        if (contractsQty <= 1) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
        } else {
            prevButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    openNeighborContract(-1);
                }
            });

            nextButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openNeighborContract(+1);
                }
            });
        }
    }

    private SecType m_secType;

    /**
     * Starts a new details screen for the neighbouring entry of the list that came in the intent
     * and finishes this one. The flag stops a second tap from starting another screen while this
     * one is closing.
     */
    private void openNeighborContract(int delta) {
        LOG.log("onNextPrevContract(delta=" + delta + ") animationRunning=" + m_animationRunning + ")");
        if (navigating) {
            return;
        }
        navigating = true;
        final Intent intent0 = getIntent();
        // Assumes the intent carries the contract list; the buttons are only wired when
        // setupNavButtons saw more than one entry.
        final Parcelable[] arr = intent0.getExtras().getParcelableArray("atws.quotes.contracts");
        final int size = arr.length;

        for (int i = 0; i < size; i++) {
            // Entries are matched by conidEx of their quote, so the current entry is found even if
            // the list holds copies of it.
            if (((ContractSelectedParcelable) arr[i]).getQuote().getConidEx().equals(m_contractSelected.getQuote().getConidEx())) {
                // wrap around at both ends of the list
                final int j = (i + delta + size) % size;
                final Intent intent = new Intent(this, ServiceLocator.getInstance().getContractDetailsActivityClass());
                intent.putExtra("atws.contractdetails.data", arr[j]);
                // The whole list and the current page ordinal are passed on, so the next screen
                // can keep navigating and opens on the same page.
                intent.putExtra("atws.quotes.contracts", arr);
                intent.putExtra("atws.contractdetails.research", getOrCreateDetailsModel().getCurrentPage().ordinal());
                startActivity(intent);
                finish();
                break;
            }
        }
    }

    private boolean navigating;

    /**
     * Wraps the buy, sell and full-chart buttons panel; it decides which buttons show and whether
     * any do, which decides whether the FAB appears at all.
     */
    private final class ButtonsPanelHolder {
        private final View.OnClickListener m_buttonsListener = new View.OnClickListener() {
            @Override public void onClick(View v) {
                final int id = v.getId();
                if (id == R.id.btn_buy) {
                    createOrder('B', false, null);
                } else if (id == R.id.btn_sell) {
                    createOrder('S', false, null);
                } else if (id == R.id.full_chart) {
                    openFullScreenChart();
                }
                // Requests layout after any tap, since the tap may start another screen or change
                // the panel.
                m_root.requestLayout();
            }
        };
        final int panelId;
        private View m_root;
        private boolean allHidden;

        private ButtonsPanelHolder(int buttonsPanelId) {
            this.panelId = buttonsPanelId;
            m_root = findViewById(panelId);
            // With no such panel in the layout, construction stops early and allHidden stays
            // false.
            if (m_root == null) {
                return;
            }
            final View fullChartButton = m_root.findViewById(R.id.full_chart);
            final View buyButton = m_root.findViewById(R.id.btn_buy);
            final View sellButton = m_root.findViewById(R.id.btn_sell);
            if (isTradableContract()) {
                buyButton.setOnClickListener(m_buttonsListener);
                sellButton.setOnClickListener(m_buttonsListener);
                // Whether or not the contract is tradable, the full-chart button shows only when
                // no inline chart is shown and the contract is not closed.
                if (canShowChart() || isClosedContract()) {
                    fullChartButton.setVisibility(View.GONE);
                } else {
                    fullChartButton.setOnClickListener(m_buttonsListener);
                }
            } else {
                buyButton.setVisibility(View.GONE);
                sellButton.setVisibility(View.GONE);
                if (canShowChart() || isClosedContract()) {
                    fullChartButton.setVisibility(View.GONE);
                } else {
                    fullChartButton.setOnClickListener(m_buttonsListener);
                }
            }


            // The panel counts as empty when none of the three buttons ended up visible.
            allHidden = true;
            for (View futureButton : new View[] {fullChartButton, buyButton, sellButton}) {
                if (futureButton.getVisibility() == View.VISIBLE) {
                    allHidden = false;
                    break;
                }
            }
        }

        public View getRoot() {
            return m_root;
        }

        boolean isAllHidden() {
            return allHidden;
        }
    }

    @Override
    protected View.OnClickListener createSearchClickListener() {
        return new View.OnClickListener() {
            @Override public void onClick(View view) {
                openContractSearch();
            }
        };
    }

    /**
     * Opens contract search in inline mode, filtered to stocks, with the company search types
     * passed as codes.
     */
    private void openContractSearch() {
        final Intent intent0 = new Intent(this, QueryContractActivity.class);
        intent0.putExtra("atws.form.selectcontract.secTypeFilter", new String[] {SecType.STK.toString()});
        intent0.putExtra("atws.form.selectcontract.companySearchSecTypes", SecType.toCodes(SecType.companySearchTypes()));
        intent0.putExtra("atws.form.selectcontract.inlineSearchMode", true);
        startActivity(intent0);
    }


    @Override
    protected int getOrdersListId() {
        return R.id.live_orders_list;
    }

    @Override
    public void refreshVisibility() {
        // The separator above the live orders follows whether there are orders, before the base
        // class updates the rest.
        ViewUtils.setVisible(m_ordersSeparator, hasOrders());
        super.refreshVisibility();
    }

    private int getScreenWidth() {
        return getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Destroys the chart first so its resources are released before the base class releases the
     * content view; the field is cleared so later code sees no chart.
     */
    @Override protected void releaseContentView() {
        if (m_chartAdapter != null) {
            m_chartAdapter.destroy();
            m_chartAdapter = null;
        }
        super.releaseContentView();
    }

    /**
     * Adds the three tabs selecting the one matching the saved page, then switches pages on
     * selection. Research reloads its content, while news and reports only need a height recheck.
     */
    private void setupTabs() {
        final ContractDetailsActivity.Page currentTab = getOrCreateDetailsModel().getCurrentPage();
        tabLayout.addTab(tabLayout.newTab().setText(R.string.NEWS_CAPITAL), currentTab == ContractDetailsActivity.Page.PAGE_NEWS);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.RESEARCH_), currentTab == Page.PAGE_RESEARCH);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.REPORTS_CAPITAL), currentTab == Page.PAGE_REPORTS);

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override public void onTabSelected(TabLayout.Tab tab) {
                switch (tab.getPosition()) {
                    case 0: {
                        showNews();
                        scheduleHeightRecheck();
                        break;
                    }
                    case 1: {
                        showResearch();
                        onResearchLoaded();
                        break;
                    }
                    case 2: {
                        showReports();
                        scheduleHeightRecheck();
                        break;
                    }
                }

                // After the switch the new page's adapter is refreshed and scroll events are
                // redirected to it.
                final ListLogic m = getCurrentNewsProvider() == null ? null :
                        getCurrentNewsProvider().getListLogic();
                final TableModel a = m == null ? null : m.getAdapter();
                if (a != null) {
                    a.notifyDataSetChanged();
                }
                startListenScroll();
            }

            @Override public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    /**
     * Acts only when the tab bar's visibility disagrees with isResearchEnabled: hidden with
     * research on shows it, and shown with research off hides it unless forceTabs is set. Hidden
     * with research off stays unchanged even if forceTabs is true.
     */
    private void updateTabVisibility() {
        if ((tabLayout.getVisibility() == View.GONE) == isResearchEnabled()) {
            if (isResearchEnabled() || forceTabs) {
                tabLayout.setVisibility(View.VISIBLE);
                tabsSeparator.setVisibility(View.VISIBLE);
                newsLabel.setVisibility(View.GONE);
            } else {
                tabLayout.setVisibility(View.GONE);
                tabsSeparator.setVisibility(View.GONE);
                newsLabel.setVisibility(View.VISIBLE);
                // reset selection to first tab (news) every time when hide tab layout
                tabLayout.getTabAt(0).select();
            }
        }
    }

    /**
     * Skips empty titles and unchanged text, so a failed lookup never blanks a title already
     * shown.
     */
    private void updateTitle(String title) {
        final TextView titleView = (TextView) getTitleBar().getTitleView().findViewById(R.id.title);
        if (Logger.isNotEmpty((CharSequence) title) && !Logger.areEqual(titleView.getText(), title)) {
            titleView.setText(title);
        }
    }

    /**
     * Builds the whole screen. The order matters: the contract must exist before the subscription,
     * the scroll view before the list panels, panels before bindViews and setupPanels, and the
     * market data storage before any dialog or refresh uses it.
     */
    @Override protected void onCreateContent(Bundle savedInstanceState) {
        LOG.log("ContractDetailsActivity.onCreateGuarded()");
        Bundle extras = getIntent().getExtras();
        // The selected contract parcelable is required; without it the screen cannot start.
        m_contractSelected = (ContractSelectedParcelable) extras.getParcelable("atws.contractdetails.data");
        final SymbolInfo symbolInfo = m_contractSelected.getSymbolInfo();
        m_secType = SecType.fromCode(symbolInfo.getSecType());
        // The record is fetched by contract key and security type code from the app model, so all
        // later updates arrive on that shared record.
        contract = Control.getInstance().getContractRecord(m_contractSelected.getContractKey(), m_secType.getCode());

        // Chart periods are optional; an empty or missing value leaves the record's periods as
        // they are.
        final String availablePeriods = extras.getString("atws.contractdetails.availableChartPeriods");
        if (Logger.isNotEmpty((CharSequence) availablePeriods)) {
            contract.setAvailableChartPeriods(availablePeriods);
        }

        // Any saved state marks this as a recreation, which ContractLayoutListener reads.
        m_wasRecreated = (savedInstanceState != null);

        final ContractDetailsSubscription subscription = getOrCreateDetailsModel();

        m_contentView = inflateContentView(R.layout.contract_details_new);
        setContentView(m_contentView);

        m_optionsButtonsPanel = new OptionsButtonsPanel(m_contentView, this);

        final UserSettings userAttributes = UserPersistentStorage.getInstance();
        // The wheel ad is built only when the user setting asks for it; its first callback opens
        // the wheel screen, and its second clears the field and tells the options panel the ad is
        // gone.
        if (userAttributes != null && userAttributes.showWheelAd()) {
            m_wheelAdRow = new WheelAdBanner(m_contentView.findViewById(R.id.wheel_ad_row), new Runnable() {
                @Override
                public void run() {
                    onWheel();
                }
            }, new Runnable() {
                @Override public void run() {
                    m_wheelAdRow = null;
                    m_optionsButtonsPanel.onWheelAdClosed();
                }
            });
        }

        // The order panel may restore its own saved state from the bundle.
        m_orderPanel = new ContractDetailsTabController(this, symbolInfo, m_optionsButtonsPanel, savedInstanceState);

        m_cprPanel = new ContractDetailsPositionPanel(m_contentView, this);
        m_securityPanel = new SecurityPanel(m_contentView, this);
        m_partitionsPanel = new PartitionsPanel((ViewGroup) m_contentView.findViewById(R.id.partitions), this);

        // Must precede NewsPanel and ReportsPanel, whose constructors lock this scroll view.
        m_scrollView = (XScroll) findViewById(R.id.ct_scroll);
        m_viewFlipper = (ViewFlipper) findViewById(R.id.news_flip);
        m_researchPanel = new ContractResearchView(this);

        newsPanel = new NewsPanel();
        reportsPanel = new ReportsPanel();
        newsPanelContainer = findViewById(R.id.news_container);
        reportsPanelContainer = findViewById(R.id.reports_container);

        // Called after the panels exist, since the orders list binding depends on tradability and
        // the subscription.
        bindViews();

        Parcelable[] contractsList = extras.getParcelableArray("atws.quotes.contracts");

        getTitleBar().getNavigationView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                finish();
            }
        });

        // -1 signals that no contract list was passed.
        setupNavButtons(contractsList != null ? contractsList.length : -1);

        updateTitle(ViewUtils.getSymbolTitle(symbolInfo));

        setupPanels(savedInstanceState, m_optionsButtonsPanel);

        // A stored listener is reused, so its column set and data context are not rebuilt after
        // recreation.
        if (m_quotesMonitor == null) {
            m_quotesMonitor = detailsModel.getQuoteListener();
            if (m_quotesMonitor == null) {
                final ColumnSet activeColumns = new ColumnSet(defaultColumns);

                final DataContext dataContext = new DataContext(contractColumnKeys);
                if (isNewsAvailable()) {
                    activeColumns.add(Columns.NEWS);
                }
                // Exactly one daily P&L column is added, with the data key that feeds it: the
                // per-day one when the setting is on, else the total.
                if (AppInstance.getInstance().isPnlEnabled()) {
                    if (AppPersistentSettings.INSTANCE.showDailyPnl()) {
                        activeColumns.add(Columns.DAILY_PNL);
                        dataContext.addKey("dpl");
                    } else {
                        activeColumns.add(Columns.DAILY_PNL_TOTAL);
                        dataContext.addKey("dplt");
                    }
                }
                if (userAttributes != null && userAttributes.showExtraColumn()) {
                    activeColumns.add(AccountColumns.EXTRA_COLUMN);
                }
                m_quotesMonitor = new QuoteListener(this, activeColumns, dataContext);
                detailsModel.setQuoteListener(m_quotesMonitor);
            }
        }
        // Seeds the account snapshot so the first listener callback in onShowDelegate does no
        // reset if the account is unchanged.
        lastSnapshot = Control.getInstance().getAccount();

        // The listener is given the subscription so it can load chart history after the first
        // layout.
        m_contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ContractLayoutListener(subscription));

        m_mktDataLogic = new StudySubscriptionLogic(this);

        // Restores the storage saved by onSaveStateGuarded under the same key, or starts a new
        // one.
        m_mktDataStorage = savedInstanceState != null ?
                (MarketDataAvailabilityStorage) savedInstanceState.getParcelable("atws.form.quotes.mktDataAvailability") :
                new MarketDataAvailabilityStorage();

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabsSeparator = findViewById(R.id.tabs_separator);
        newsLabel = findViewById(R.id.news_label);
        // Tabs are added before visibility is decided, since hiding them selects tab 0, which must
        // exist.
        setupTabs();
        updateTabVisibility();

        // An empty watermark hides the label; otherwise it is shown in upper case.
        final String watermark = getAppModel().getWatermark();
        TextView watermarkText = (TextView) findViewById(R.id.watermark_text);
        if (Logger.isNotEmpty((CharSequence) watermark)) {
            watermarkText.setText(watermark.toUpperCase());
        } else {
            watermarkText.setVisibility(View.GONE);
        }

        final View pricePanelStub = findViewById(R.id.pricePanel);
        m_pricePanel = new PricePanel(this, pricePanelStub, m_contractSelected.getSymbolInfo());
        // The price panel's expanded state comes from the subscription, so it survives recreation;
        // onExpandedChanged writes it back.
        m_pricePanel.setExpanded(subscription.isExpanded(), false);
        m_pricePanel.setOnPriceClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                QuoteDetailsLauncher.launch(ContractDetailsActivity.this, contract.getConidEx(),
                                            contract.getBboExchange());
            }
        });

        // Called last, once the wheel ad and trading state have been given to the options panel.
        m_optionsButtonsPanel.init();
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        m_ordersSeparator = findViewById(R.id.orders_separator);
        // Non-tradable contracts get no orders list; its label and separator are hidden instead.
        if (isTradableContract()) {
            setupPanelList(getOrCreateDetailsModel().getOrdersProvider());
        } else {
            getOrdersLabel().setVisibility(View.GONE);
            m_ordersSeparator.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility is kept in the subscription, which also gets it from createOrder around starting
     * the order screen.
     */
    @Override
    protected void notifyVisibility(boolean visible) {
        final ContractDetailsSubscription detailModel = getOrCreateDetailsModel();
        detailModel.setVisible(visible);
    }

    private PricePanel m_pricePanel;

    /**
     * Creates a chart panel on the subscription's chart data and inserts its view first or last in
     * the group; a tap on the chart opens the full screen chart.
     */
    private ChartPanel createChart(final ViewGroup chartGroup, final boolean addLast) {
        final ChartPanel surface = new ChartPanel(this, chartGroup, addLast,
                                                                  getOrCreateDetailsModel().getChartData()) {
            @Override
            public void onPaint(final ChartData data, final ChartPaintData surfaceData) {
                super.onPaint(data, surfaceData);
                boolean repaintError = surfaceData.hasError();
                String bottomMessage = surfaceData.getBottomMessage();
                // Loading counts as finished on a paint error, or once a bottom message exists
                // that does not contain "loading".
                if (repaintError || bottomMessage != null && !bottomMessage.contains("loading")) {
                    BaseActivity.notifyContentLoaded();
                }
            }
        };

        final View chartHolder = surface.getView();
        if (addLast) {
            chartGroup.addView(chartHolder);
        } else {
            chartGroup.addView(chartHolder, 0);
        }
        surface.setOnChartClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                openFullScreenChart();
            }
        });
        return surface;
    }

    /**
     * Adds the account chooser, creates the inline chart when allowed, and decides the FAB: it
     * appears only when the buttons panel has at least one visible button.
     */
    private void setupPanels(Bundle savedInstanceState, OptionsButtonsPanel optionsButtonsPanel) {
        final ViewGroup quotePanel = (ViewGroup) findViewById(R.id.ct_scroll_panel);

        final boolean isTradableNow = isTradableNow();
        LOG.trace("Tradable contact:" + isTradableNow + ", secType=" + m_secType.getCode(), true);

        final FrameLayout accountChooserPanel = (FrameLayout) findViewById(R.id.acc_chooser_panel);
        m_accountChooser = AccountChooser.create(this, R.layout.account_chooser_cd, false, true,
                                                ViewUtils.getColorFromAttr(this, R.attr.primary_text));
        final ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        accountChooserPanel.addView(m_accountChooser.getView(), lp);

        final ViewGroup chartGroup = (ViewGroup) quotePanel.findViewById(R.id.chart_holder);
        if (canShowChart()) {
            m_chartAdapter = createChart(chartGroup, false);
        } else {
            chartGroup.setVisibility(View.GONE);
        }

        final ButtonsPanelHolder panelButtons = new ButtonsPanelHolder(R.id.buttons_panel);
        // The options panel gets trading only for tradable, open contracts.
        if (isTradableContract() && !isClosedContract()) {
            optionsButtonsPanel.setTradingEnabled(true);
        }

        fab = (FloatingActionButton) findViewById(R.id.cd_fab);
        ViewUtils.setAccessibilityId(fab, null, "FLOATING_BTN");
        if (!panelButtons.isAllHidden()) {
            animator = new FabExpander(fab, panelButtons.getRoot(),
                                       (int) ResourceUtils.getDimension(R.dimen.ct_new_button_height), getScreenWidth());
            // The expander restores its own state from the bundle, paired with saveState in
            // onSaveStateGuarded.
            animator.restoreState(savedInstanceState);

            // The FAB height is known only after layout; the listener removes itself so the
            // research panel gets the height once.
            fab.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override public void onGlobalLayout() {
                    fab.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    m_researchPanel.setFabHeight(fab.getHeight());
                }
            });
        } else {
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Starts order entry for the selected contract. A normal buy or sell sends size 0 and the
     * given side; a close takes the size from the given position or from the record and picks the
     * side from the sign.
     */
    void createOrder(char side, boolean closePosition, Position position) {
        LOG.log("createOrder(side=" + side + ", closePosition=" + closePosition + ") animationRunning=" + m_animationRunning + ")");
        // Nothing opens when the account is not ready and the session is not logged in.
        if (isAccountNotReady() && isRelogin()) {
            return;
        }
        int size;
        if (closePosition) {
            if (position != null) {
                final long parsedSize = Logger.isNotEmpty((CharSequence) position.getPositionString())
                        ? NumberParser.parseLong(position.getPositionString(), NumberParser.Rounding.APPLY_FLOOR)
                        : 0L;
                size = (int) (!Logger.isInvalid(parsedSize) ? parsedSize : 0L);
            } else {
                size = getPositionSize();
            }
            // Worked example: a position of -5 gives side 'B' with size -5; 3 gives 'S'; zero also
            // gives 'S'. The caller's side is overwritten here.
            side = size < 0 ? 'B' : 'S';
        } else {
            size = 0;
        }
        try {
            // The order screen is reached through a package context; if the package cannot be
            // resolved, visibility is reset and the error only logged.
            final Intent intent = new Intent(createPackageContext(ActivityHelper.PACKAGE_NAME, 0), OrderEditActivity.class);
            intent.putExtra("atws.contractdetails.data", m_contractSelected);
            intent.putExtra("atws.act.contractdetails.orderSize", size);
            intent.putExtra("atws.act.contractdetails.orderSide", side);
            intent.putExtra("atws.act.contractdetails.orderClose", closePosition);
            intent.putExtra("atws.activity.orders.sameRecord", true);
            if (position != null) {
                intent.putExtra("atws.pportfolio.partition.id", position.getPartitionId());
            }
            notifyVisibility(true);
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            notifyVisibility(false);
            Logger.err(e);
        }
    }

    /**
     * Registers for account changes and fires the listener once with the current account, so a
     * change made while paused takes effect. onPause unregisters it.
     */
    @Override
    protected void onShowDelegate() {
        m_animationRunning = false;

        Control.getInstance().addAccountListener(m_mainListener);
        m_mainListener.onAccountChanged(Control.getInstance().getAccount());

        if (m_accountChooser != null) {
            m_accountChooser.onResume();
        }

        super.onShowDelegate();

        // Shows the saved page again without changing it, then redirects scroll events and updates
        // the ellipsis.
        showPage(getOrCreateDetailsModel().getCurrentPage());
        startListenScroll();
        updateEllipsis();
    }

    /**
     * Binds a provider's adapter to its list view, skipping providers whose list view is absent.
     */
    static void setupPanelList(ListLogicProvider detailData) {
        final ListLogic m = detailData.getListLogic();
        final ListView l = m.getListHolder().getListView();
        if (l != null) {
            ViewUtils.setAdapter(m.getAdapter(), l);
        }
    }


    @Override
    protected boolean needsDrawer() {
        return true;
    }

    /**
     * Releases the view tree and the research view before the base class teardown.
     */
    @Override
    protected void onDestroy() {
        releaseViewTree(m_contentView);

        if (m_researchPanel != null) {
            m_researchPanel.destroy();
        }

        super.onDestroy();
    }

    /**
     * Builds the dialog for an id: the JS alert for 84, chart settings for 40 only while a chart
     * exists, and the availability dialog for 6. Other ids are tried in turn on the study logic,
     * the current list page and the watchlist dialog, and finally the base class.
     */
    @Override
    protected Dialog onCreateDialog(final int id, final Bundle args) {
        final Dialog dialog;
        if (id == 84) {
            dialog = new ContractDetailsJsAlertDialog(this, args);
        } else if (id == 40 && m_chartAdapter != null) {
            final ChartSettingsDialog settingsDialog = new ChartSettingsDialog(this, m_chartAdapter, contract,
                                                                               detailsModel, usesDynamicTheme() && ViewUtils.getThemeId() == 1);
            dialog = settingsDialog;
            settingsDialog.setOwnerActivity(this);
        } else if (id == 6) {
            // Returns at once, which also skips the chart settings owner setup.
            return MarketDataAvailabilityStorage.createDialog(this, this);
        } else {
            // An id 40 with no chart also lands here.
            dialog = m_mktDataLogic.createDialog(id, args, this);
            if (dialog == null) {
                if (getCurrentNewsProvider() != null) {
                    final ListLogic logic = getCurrentNewsProvider().getListLogic();
                    final Dialog dlg = logic == null ? null : logic.createDialog(id);
                    if (dlg != null) {
                        return dlg;
                    }
                }
                if (id == 127) {
                    // Watchlist outcomes are shown as a short snackbar on the coordinator view,
                    // with the watchlist name on success and the error text on failure.
                    return new AddToWatchListDialog(this) {
                        @Override
                        protected void onWatchlistAdded(String watchListName, String watchListID, int size) {
                            showMessage(watchListName);
                        }

                        @Override
                        protected void onError(String errMsg) {
                            showMessage(errMsg);
                        }

                        protected void showMessage(String msg) {
                            Snackbar.make(m_contentView.findViewById(R.id.coordinator), msg, Snackbar.LENGTH_SHORT).show();
                        }
                    };
                }
                return super.onCreateDialog(id, args);
            }
        }
        return dialog;
    }

    /**
     * Refreshes a dialog before each show. Chart settings scroll the chart into view; dialog 6
     * gets the current status text; others go to the current list page. Ids 82 and 127 get extra
     * data afterwards.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        if (dialog instanceof ChartSettingsDialog) {
            ((ChartSettingsDialog) dialog).prepare();
            final int[] dlgLocation = new int[2];
            // The price panel is collapsed first so the chart position read next matches the
            // layout the user will see.
            m_pricePanel.setExpanded(false, false);
            m_chartAdapter.getView().getLocationInWindow(dlgLocation);
            final int[] scrollLocation = new int[2];
            m_scrollView.getLocationInWindow(scrollLocation);
            // The scroll view may be locked by a list panel; it is unlocked only for this scroll
            // and locked again, so the lock state is unchanged.
            final boolean wasLocked = m_scrollView.isLocked(2L);
            if (wasLocked) {
                m_scrollView.unlock(2L);
            }
            // The target is the chart's offset inside the scrolled content: with chart top 900,
            // scroll 200 and scroll view top 150 in window coordinates, it scrolls to 950.
            m_scrollView.scrollTo(0, (dlgLocation[1] + m_scrollView.getScrollY()) - scrollLocation[1]); // scroll to chart panel top
            if (wasLocked) {
                m_scrollView.lock(2L);
            }
        } else if (id == 6) {
            ((AlertDialog) dialog).setMessage(m_mktDataStorage.getStatusText());
        } else if (getCurrentNewsProvider() != null) {
            final ListLogic logic = getCurrentNewsProvider().getListLogic();
            if (logic != null) {
                logic.prepareDialog(id, dialog);
            }
        }


        // Seven labelled actions, each paired with whether it is enabled now; close position also
        // needs a nonzero parsed position.
        if (id == 82 && dialog instanceof PageItemsListener) {
            final boolean isTradableNow = isTradableNow();
            final boolean isClosedContract = isClosedContract();
            final PageItemsListener ds = (PageItemsListener) dialog;
            java.util.List<Pair<String, Boolean>> actionsDisplayData = new ArrayList<>();
            final boolean bookTraderEnabled = isTradableNow && !isClosedContract;
            actionsDisplayData.add(new Pair(ResourceUtils.getString(R.string.BOOK_TRADER_BUTTON), bookTraderEnabled));
            actionsDisplayData.add(new Pair(ResourceUtils.getString(R.string.ORDER_ENTRY_WHEEL), MktDataAvailability.isWheelSupported(contract.getCapabilities()) && isTradableNow()));
            actionsDisplayData.add(new Pair(ResourceUtils.getString(R.string.BUY), isTradableNow));
            actionsDisplayData.add(new Pair(ResourceUtils.getString(R.string.SELL), isTradableNow));
            actionsDisplayData.add(new Pair(ResourceUtils.getString(R.string.CLOSE_POSITION), isTradableNow && getPositionSize() != 0));
            actionsDisplayData.add(new Pair(ResourceUtils.getString(R.string.CHART_SETTINGS), (m_chartAdapter != null && !isClosedContract)));
            actionsDisplayData.add(new Pair(ResourceUtils.getString(R.string.FULL_SCREEN_CHART), !isClosedContract));
            ds.setItems(actionsDisplayData);
        }

        // The watchlist dialog gets a one-entry list holding the selected contract's quote.
        if (id == 127) {
            final List<ContractDetails> contractList = new ArrayList<>();
            contractList.add(m_contractSelected.getQuote());
            ((AddToWatchListDialog) dialog).setContracts(contractList);
        }
        super.onPrepareDialog(id, dialog);
    }

    /**
     * Only the selected contract parcelable is passed; a package lookup failure is logged and
     * nothing opens.
     */
    public void openFullScreenChart() {
        LOG.log("showFullScreenChart(animationRunning=" + m_animationRunning + ")");
        try {
            final Intent intent = new Intent(createPackageContext(ActivityHelper.PACKAGE_NAME, 0), FullScreenChartActivity.class);
            intent.putExtra("atws.contractdetails.data", m_contractSelected);
            startActivity(intent);
        } catch (PackageManager.NameNotFoundException e) {
            LOG.err("showFullScreenChart error: " + e, e);
        }
    }

    /**
     * Rechecks at once after the first layout; before it, sets the flag for
     * ContractLayoutListener.
     */
    private void scheduleHeightRecheck() {
        LOG.log(" m_globalLayoutListenerCalled=" + globalLayoutCalled);
        if (globalLayoutCalled) {
            reCheckHeight(m_viewFlipper);
        } else {
            LOG.log("  scheduled reCheckHeightAfterFirstLayout");
            heightRecheckPending = true;
        }
    }

    /**
     * Saves the page in the subscription, starts loading research, and flips; the tab listener
     * then calls onResearchLoaded for the height recheck.
     */
    private void showResearch() {
        getOrCreateDetailsModel().setCurrentPage(Page.PAGE_RESEARCH);
        m_researchPanel.loadData(new Runnable() {
            @Override
            public void run() {
                LOG.log("showResearch().loadData.run()");
            }
        });
        showFlipperPage(Page.PAGE_RESEARCH);
    }

    private void showReports() {
        getOrCreateDetailsModel().setCurrentPage(Page.PAGE_REPORTS);
        showFlipperPage(Page.PAGE_REPORTS);
    }

    private void showNews() {
        getOrCreateDetailsModel().setCurrentPage(Page.PAGE_NEWS);
        showFlipperPage(Page.PAGE_NEWS);
    }

    /**
     * Flips to a page without saving it. For research, the height is rechecked after loading only
     * when the stored html is not empty and no animation is running; other pages recheck at once.
     */
    private void showPage(ContractDetailsActivity.Page page) {
        showFlipperPage(page);
        if (page == Page.PAGE_RESEARCH) {
            final String researchHtml = detailsModel.getResearchHtml();

            m_researchPanel.loadData(new Runnable() {
                @Override
                public void run() {
                    final boolean nullHtml = Logger.isEmpty((CharSequence) researchHtml);
                    LOG.log("noFlip.loadData().run() researchHtml.isNull=" + nullHtml);
                    if (!m_animationRunning && !nullHtml) {
                        scheduleHeightRecheck();
                    }
                }
            });
        } else {
            scheduleHeightRecheck();
        }
    }

    /**
     * The flipper holds only the chosen page: all children are removed and the one view added as
     * child 0.
     */
    private void showFlipperPage(ContractDetailsActivity.Page page) {
        View flipView = null;
        switch (page) {
            case PAGE_NEWS:
                flipView = newsPanelContainer;
                break;
            case PAGE_RESEARCH:
                flipView = m_researchPanel.getView();
                break;
            case PAGE_REPORTS:
                flipView = reportsPanelContainer;
                break;
            default:
                break;
        }
        m_viewFlipper.removeAllViews();
        m_viewFlipper.addView(flipView);
        m_viewFlipper.setDisplayedChild(0);
    }

    /**
     * May be called off the UI thread, so it posts the refresh; the height recheck runs once the
     * research panel finishes refreshing.
     */
    public void onResearchLoaded() {
        LOG.log("onResearch() got research html from backend " + contract.getUnderlying());
        runOnUiThread(new Runnable() {
            @Override public void run() {
                m_researchPanel.refresh(new Runnable() {
                    @Override public void run() {
                        reCheckHeight(m_viewFlipper);
                    }
                });
            }
        });
    }

    /**
     * Fits the flipper's height to its current page. Returns true when the height changed and a
     * layout was requested, false when paused or when the flipper has no current view.
     */
    private boolean reCheckHeight(ViewFlipper contentPanel) {
        boolean notifyLayouts = false;
        boolean showFundamentals = false;
        if (isPausedOrDestroyed()) {
            LOG.log("reCheckHeight() activity already paused or destroyed (states=" + getPageState() + ") - do nothing");
            return false;
        }

        View currentView = contentPanel.getCurrentView();
        if (currentView == null) {
            return false;
        }

        int currentViewHeight = getViewHeight(currentView);
        int panelHeight = contentPanel.getHeight();

        final ContractDetailsSubscription detailsData = getOrCreateDetailsModel();
        if (detailsData.getCurrentPage() == Page.PAGE_RESEARCH) {
            showFundamentals = true;
        }

        LOG.log("reCheckHeight() showResearch=" + showFundamentals + "; currentView=" + currentView + "; flipperHeight=" + panelHeight);
        if (showFundamentals) {
            // For research, the content and outer views are first set back to wrap their content
            // so their measured height is not capped by an earlier fixed height.
            resetViewHeight(m_researchPanel.getContentView());
            resetViewHeight(m_researchPanel.getView());
        }
        resetViewHeight(currentView);

        // Measuring after the reset gives the height the page wants, not the one it was last
        // given.
        currentView.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = currentView.getMeasuredHeight();
        LOG.log(" currentViewHeight=" + currentViewHeight + "; targetHeight=" + targetHeight);

        // Worked example: flipper 400 px and target 650 gives delta 250; research then fixes the
        // flipper at 650, while other pages set it to wrap content.
        int delta = targetHeight - panelHeight;
        int childCnt = contentPanel.getChildCount();

        // Any other child is shrunk to 10 px so it cannot add height.
        for(int i = childCnt - 1; i >= 0; i--) {
            View childView = contentPanel.getChildAt(i);
            if (childView != currentView) {
                setViewHeight(childView, 10);
            }
        }

        if (delta != 0) {
            setViewHeight(contentPanel, showFundamentals ? panelHeight + delta  : ViewGroup.LayoutParams.WRAP_CONTENT);
            contentPanel.invalidate();
            contentPanel.requestLayout();
            notifyLayouts = true;
        }
        return notifyLayouts;
    }

    /**
     * Sizes the inline chart to the content width. It grows the chart toward the default height
     * using free screen space below the contract data panel, or shrinks it when that panel runs
     * below the screen bottom. Nothing happens while an animation runs or without a chart.
     */
    private void updateChartSize(int extraShift) {
        LOG.log("updateChartSize() m_animationRunning=" + m_animationRunning + "; m_chartAdapter=" + m_chartAdapter);
        if (m_animationRunning) {
            LOG.log(" updateChartSize posponded");
            return;
        }
        if (m_chartAdapter != null) {
            View chartContainer = findViewById(R.id.chart_panel);
            LOG.log(" chartPanel=" + chartContainer);
            if (chartContainer != null) {
                int width = m_contentView.getWidth();
                int height = getViewHeight(chartContainer);
                LOG.log(" contentView.getWidth=" + width + "; chartPanel.getHeight=" + height);

                int newHeight = height;
                View panelToAlign = findViewById(R.id.contract_data);
                if (panelToAlign != null) {

                    DisplayMetrics screenMetrics = ActivityHelper.getDisplayMetrics();
                    int screenWidth = screenMetrics.widthPixels;
                    int screenHeight = screenMetrics.heightPixels;
                    int[] coords = new int[2];
                    panelToAlign.getLocationOnScreen(coords);
                    LOG.log(" screenWidth=" + screenWidth + "; screenHeight=" + screenHeight + "; panelToAlign.getLocationOnScreen:[" + coords[0] + "," + coords[1] + "]");

                    final int panelToAlignHeight = getViewHeight(panelToAlign);
                    final int bottomOnScreen = coords[1] + panelToAlignHeight;
                    final int scrollY = m_scrollView.getScrollY();
                    // Space left below the contract data panel. Example: screen height 1920, panel
                    // at 1200 with height 400 and no scroll gives 1920 - 1600 - 0 = 320.
                    int extraPixels = screenHeight - bottomOnScreen - scrollY;
                    LOG.log(" panelToAlign.getHeight=" + panelToAlignHeight + "; bottomOnScreen=" + bottomOnScreen + "; scrollY=" + scrollY + "; extraPixels=" + extraPixels);
                    if (extraPixels > 0) {
                        LOG.log("  we have some space under buttons - we may increase chart height if needed");
                        int defChartHeight = ContractDetailsActivity.defaultChartHeight(width);

                        LOG.log("  defChartHeight=" + defChartHeight);
                        // It only grows when shorter than the default. Example: width 1080 gives a
                        // default of 560; a 300 px chart plus 320 free exceeds 560, so it becomes
                        // 560, while with 200 free it becomes 500.
                        if (defChartHeight > height) {
                            if (height + extraPixels > defChartHeight) {
                                newHeight = defChartHeight;
                                LOG.log("   height=defChartHeight=" + defChartHeight);
                            } else {
                                newHeight += extraPixels;
                                LOG.log("   height += extraPixels =" + newHeight);
                            }
                        }
                    } else if (extraPixels < 0) {
                        // Shrinks by the overflow plus one pixel, never below 10: a 300 px chart
                        // with -50 becomes 249.
                        newHeight += extraPixels - 1;
                        if (newHeight < 10) {
                            newHeight = 10;
                        }
                    }
                } else {
                    // With no panel to align to, the chart simply takes the default height for the
                    // width.
                    final int defChartHeight = defaultChartHeight(width);
                    newHeight = defChartHeight;

                    LOG.log(" free mode: height=defChartHeight()=" + newHeight);
                }
                // Both the chart view and the content view request layout so the new size is
                // applied.
                m_chartAdapter.setSize(width, newHeight);
                m_chartAdapter.getView().requestLayout();
                m_contentView.requestLayout();
            }
        }
    }

    /**
     * Width scaled by 14/27 in integer arithmetic, multiplying first: 540 gives 280.
     */
    private static int defaultChartHeight(int width) {
        return width * 14 / 27;
    }

    @Override
    public void onExpandedChanged(boolean expanded) {
        getOrCreateDetailsModel().setExpanded(expanded);
    }

    /**
     * Passes the conidEx of every leg; a record without a contract id opens nothing and logs a
     * warning.
     */
    @Override
    public void openLegsDetails() {
        final Intent intent = new Intent(this, ServiceLocator.getInstance().getComboLegsActivityClass());
        if (contract.getContractId() != null) {
            final ArrayList list = new ArrayList<>();
            final List<ContractId.Leg> legsCollection = contract.getContractId().getLegs();
            for (ContractId.Leg leg: legsCollection) {
                list.add(leg.getRecord().getConidEx());
            }
            intent.putExtra("atws.combo.contractdetails.legs.conids", list);
            startActivity(intent);
        } else {
            Logger.warning("No conidEX");
        }
    }

    @Override
    public void onWebappOptions() {
        // the web app's options: the combo builder on the contract's options (a future's: its future options)
        startActivity(WebAppComboActivity.createIntent(this, contract.getConidEx(), contract.getUnderlying().getSymbol(), contract.getSecType(),
                contract.getContractId().getExchange(), SecType.FUT.equals(SecType.fromCode(contract.getSecType())) ? SecType.FOP.getCode() : SecType.OPT.getCode(), false));
    }

    /**
     * Ignored while an animation runs. A future's chain opens with the future option type code,
     * any other contract with the option code, under request code 100.
     */
    @Override
    public void onOptions() {
        if (isAnimationRunning()) {
            LOG.log("openOptionsChainScreen() while animation is running - ignore");
            return;
        }
        final String companyName = contract.getUnderlying().getSymbol();
        final String secType = contract.getSecType();

        startActivityForResult(
                OptionChainActivity.createIntent(this, contract.getConidEx(), companyName,
                                                  SecType.FUT.equals(SecType.fromCode(secType)) ? SecType.FOP.getCode() : SecType.OPT.getCode(), false),
                100);
    }

    /**
     * Only futures open the spread screen, with the numeric conid as text; other types do nothing.
     */
    @Override
    public void onFutures() {
        if (isAnimationRunning()) {
            LOG.log("openFutureSpreadScreen() while animation is running - ignore");
            return;
        }
        final ContractId contractId = contract.getContractId();
        final String companyName = contract.getUnderlying().getSymbol();
        final String secType = contract.getSecType();
        if (secType.equals(SecType.FUT.getCode())) {
            startActivityForResult(  FutureSpreadActivity.createIntent(this, Integer.toString(contractId.getConid()),
                                                                          contractId.getExchange(), companyName, false),
                                     100);
        }
    }

    /**
     * Stores the new flag, notifies storage listeners, then refreshes the panels.
     */
    @Override
    public void onMktDataAvailabilityChanged(boolean hasMktDataSubscription) {
        m_mktDataStorage.setHasSubscription(hasMktDataSubscription);
        m_mktDataStorage.notifyChanged();
        scheduleUpdate();
    }

    @Override public void onOptionsBookTrader() {
        LOG.log("openBookTrader() animationRunning=" + m_animationRunning + ")");
        openActivity(BookTraderActivity.class, null);
    }

    @Override
    public void onWheel() {
        LOG.log("openWheelOrder() animationRunning=" + m_animationRunning + ")");
        // An empty orientation string is still passed, since openActivity puts the extra for any
        // non-null value; only contracts that do not support portrait get the landscape value.
        String orientation = MktDataAvailability.supportsPortrait(contract.getCapabilities()) ? "" : "force_landscape";
        openActivity(SwiftOrderActivity.class, orientation);
    }

    @Override
    public void refreshDetails() {
    }

    /**
     * Launches a child screen with the contract's identifiers, taking each from the record when
     * present and from the selected parcelable otherwise. Nothing opens while the account is not
     * ready and a login is pending.
     */
    private void openActivity(final Class<?> cls, String extraCommonParam) {
        if (isAccountNotReady() && isRelogin()) {
            // Can't open child screen if we are waiting for re-login.
            return;
        }

        // Opening the wheel screen dismisses the wheel ad for good on this screen.
        if (SwiftOrderActivity.class == cls) {
            dismissWheelAd();
        }

        final Intent intent = new Intent(this, cls);

        String conidEx = (contract.getConidEx() != null) ? contract.getConidEx() : m_contractSelected.toConidEx();

        String secType = (contract.getSecType() != null) ? contract.getSecType() : m_contractSelected.getSymbolInfo().getSecType();
        intent.putExtra("atws.activity.conidExchange", conidEx);
        intent.putExtra("atws.activity.secType", secType);

        final UnderlyingInfo underlying = contract.getUnderlying();
        String symbol = (underlying != null) ? underlying.getSymbol() : null;
        String exchange = contract.getExchange();
        String currency = contract.getCurrency();
        // Without an underlying, symbol, currency and exchange all come from the selected quote; a
        // quote symbol equal to the security type text is replaced by the symbol info's symbol.
        if (symbol == null) {
            final ContractDetails quote = m_contractSelected.getQuote();
            final String quoteSymbol = quote.getSymbol(false);
            symbol = Logger.areEqual(quoteSymbol, secType) ? m_contractSelected.getSymbolInfo().getSymbol() : quoteSymbol;
            currency = quote.getCurrency();
            exchange = quote.getExchange();
        }
        // Cash contracts get symbol and currency joined by a space, e.g. "EUR" and "USD" give "EUR
        // USD".
        intent.putExtra("atws.activity.symbol", SecTypeUtils.isCash(secType) ? (symbol + " " + currency) : symbol);
        intent.putExtra("atws.activity.exchange", exchange);
        intent.putExtra("atws.activity.bbo_exchange", contract.getBboExchange());
        if (extraCommonParam != null) {
            intent.putExtra("atws.contractdetails.data", extraCommonParam);
        }

        startActivity(intent);
    }

    @Override
    public void onAddWatchlist() {
        showDialog(127);
    }

    /**
     * A missing account counts as not ready.
     */
    private boolean isAccountNotReady() {
        final Account snapshot = Control.getInstance().getAccount();
        return (snapshot != null) ? !snapshot.isReady() : true;
    }

    @Override
    public MarketDataAvailabilityStorage getMarketDataStorage() {
        return m_mktDataStorage;
    }

    /**
     * Shows the availability dialog, which onPrepareDialog fills with the current status text.
     */
    @Override
    public void onSubscriptionSent() {
        showDialog(6);
    }

    @Override
    public void onNewsRefresh() {

    }

    @Override
    public boolean canSubscribe() {
        return AppInstance.getInstance().canSubscribe();
    }

    /**
     * Unregisters the account listener paired with onShowDelegate, so no resets run while paused.
     */
    @Override
    protected void onPause() {
        Control.getInstance().removeAccountListener(m_mainListener);
        if (m_accountChooser != null) {
            m_accountChooser.onPause();
        }
        super.onPause();
    }

    /**
     * The ellipsis in the window decor shows only when there are page config actions.
     */
    private void updateEllipsis() {
        final java.util.List<PageConfigContext<? extends Object>> invokables = getContexts();
        VerticalEllipsisForConfig.setVisible(getWindow().getDecorView(), !invokables.isEmpty());
    }

    /**
     * Builds a new list of seven actions on each call; each action runs the same path as its
     * button or dialog, with chart settings opening dialog 40.
     */
    @Override public java.util.List<PageConfigContext<? extends Object>> getContexts() {
        final java.util.List<PageConfigContext<? extends Object>> invokables = new ArrayList();
        final Runnable buy = new Runnable() {
            @Override
            public void run() {
                createOrder('B', false, null);
            }
        };
        invokables.add(new PageConfigContext<Runnable>(ResourceUtils.getString(R.string.BUY), PageConfigContext.ItemType.ACTION, buy, null, "Buy"));
        final Runnable sell = new Runnable() {
            @Override
            public void run() {
                createOrder('S', false, null);
            }
        };
        invokables.add(new PageConfigContext<Runnable>(ResourceUtils.getString(R.string.SELL), PageConfigContext.ItemType.ACTION, sell, null, "Sell"));
        final Runnable closePosition = new Runnable() {
            @Override
            public void run() {
                // The 'B' here is only a placeholder, since createOrder picks the close side from
                // the position sign.
                createOrder('B', true, null);
            }
        };
        invokables.add(new PageConfigContext<Runnable>(ResourceUtils.getString(R.string.CLOSE_POSITION), PageConfigContext.ItemType.ACTION, closePosition, null, "ClosePosition"));
        final Runnable bookTrader = new Runnable() {
            @Override
            public void run() {
                onOptionsBookTrader();
            }
        };
        invokables.add(new PageConfigContext<Runnable>(ResourceUtils.getString(R.string.BOOK_TRADER_BUTTON), PageConfigContext.ItemType.ACTION, bookTrader, null, "BookTrader"));
        final Runnable wheel = new Runnable() {
            @Override
            public void run() {
                onWheel();
            }
        };
        invokables.add(new PageConfigContext<Runnable>(ResourceUtils.getString(R.string.ORDER_ENTRY_WHEEL), PageConfigContext.ItemType.ACTION, wheel, null, "SwiftOrderEntry"));
        final Runnable fullChart = new Runnable() {
            @Override
            public void run() {
                openFullScreenChart();
            }
        };
        invokables.add(new PageConfigContext<Runnable>(ResourceUtils.getString(R.string.FULL_SCREEN_CHART), PageConfigContext.ItemType.ACTION, fullChart, null, "FullScreenChart"));
        final Runnable chartSettings = new Runnable() {
            @Override
            public void run() {
                showDialog(40);
            }
        };
        invokables.add(new PageConfigContext<Runnable>(ResourceUtils.getString(R.string.CHART_SETTINGS), PageConfigContext.ItemType.ACTION, chartSettings, null, "ChartSettings"));
        return invokables;
    }

    /**
     * Both accessors return the same single subscription, which serves orders, news, reports and
     * research.
     */
    ContractDetailsSubscription getSubscription() {
        return getOrCreateDetailsModel();
    }

    ContractDetailsSubscription getResearchSubscription() {
        return getOrCreateDetailsModel();
    }

    XScroll getXScroll() {
        return getScrollView();
    }

    ChartPanel getChartView() {
        return m_chartAdapter;
    }

    /** The chart view waits hidden (its bitmap dropped) until the panel is given the chart again. */
    void hideChart() {
        m_chartAdapter.getChartView().setVisibility(View.GONE);
    }

    /**
     * Clears the field after destroying, so every later null check treats the screen as chartless.
     */
    void destroyChart() {
        m_chartAdapter.destroy();
        m_chartAdapter = null;
    }

    /** A list panel's table shows in its list view and gets its rows while attached. */
    void attachTable(ListView listView, TableModel table) {
        if (listView != null) {
            listView.setAdapter(table);
        }
        // The table is activated even without a list view; detachTable is the matching
        // deactivation.
        table.activate();
    }

    void detachTable(TableModel table) {
        table.deactivate();
    }

    /** A list inside the scroll view is as high as its rows. */
    static void bindListView(TitleProvider holder) {
        ListView list = holder instanceof ListLogicProvider ? ((ListLogicProvider) holder).getListView() : null;
        if (list != null && list.getAdapter() != null) {
            int height = 0;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row is built fresh and measured with unlimited height; the total adds one
                // divider per row, e.g. three 60 px rows with 2 px dividers give 186.
                View row = list.getAdapter().getView(i, null, list);
                row.measure(View.MeasureSpec.makeMeasureSpec(Math.max(list.getWidth(), 0), View.MeasureSpec.UNSPECIFIED),
                        View.MeasureSpec.UNSPECIFIED);
                height += row.getMeasuredHeight() + list.getDividerHeight();
            }
            list.getLayoutParams().height = height;
            list.requestLayout();
        }
    }

    /**
     * Same as createOrder, with package access for the panels.
     */
    void createOrder2(char side, boolean closePosition, Position position) {
        createOrder(side, closePosition, position);
    }

    /** The close side sheet's choice: the puts or the calls of the combo position are closed. */
    @Override
    public void onLoadingChanged(boolean put) {
        getOrCreateDetailsModel().closeCombo(put);
    }

    private boolean isLandscape() {
        return !isPortrait();
    }

    /** A login again is pending: the session is not logged in now. */
    private boolean isRelogin() {
        return !Control.getInstance().isLoggedIn();
    }

    /**
     * Goes by whether the activity's instance state has already been saved.
     */
    private boolean isPausedOrDestroyed() {
        return isStateSaved();
    }

    /**
     * Table column whose view holder fills an order row's description, status, fill text and child
     * order gap.
     */
    static class LiveOrderColumn extends TableColumn {
        LiveOrderColumn() {
            super(100, 3, -1, new String[]{""});
        }

        @Override
        public TableViewHolder createViewHolder(View view) {
            return new LiveOrderColumn.ViewHolder(view);
        }

        private class ViewHolder extends TableViewHolder {
            private final TextView m_description;
            private final StatusView m_status;
            private final TextView m_fill;
            private final ChildOrderGapHolder m_childOrderGap;

            ViewHolder(View view) {
                super(view);
                m_description = ActivityHelper.findTextView(view, R.id.text_description);
                m_status = (StatusView) view.findViewById(R.id.view_status);
                m_fill = ActivityHelper.findTextView(view, R.id.text_fill);
                m_childOrderGap = new ChildOrderGapHolder(view);
            }

            void updateStatus(OrderRow order) {
                m_status.setStatus(order.getStatus(), true);
            }

            /**
             * Rows of any other type are left untouched; a null description shows through
             * Logger.notNull.
             */
            @Override
            public void update(RowData rowData) {
                if (rowData instanceof OrderRow) {
                    final OrderRow order = (OrderRow) rowData;
                    updateStatus(order);
                    m_description.setText(Logger.notNull(order.getDescription()));
                    m_fill.setText(order.getFillText());
                    m_childOrderGap.bind(order);
                }
            }
        }
    }
}
