/*
 * Holds one page object per page-type key in a static table, so other code can fetch the live page
 * for a screen, and applies lifecycle actions (unsubscribe, unbind, hide, resume, pause, release)
 * to every stored page at once. Pages enter through register, which replaces any earlier page
 * under the same key. They leave through clearSubscription or releaseInactiveExcept, which
 * overwrite the value with the PageType.CLEARED marker instead of removing the key.
 * getSubscription and the typed getters turn that marker back into null. An instance, as a
 * DelayedTask, can schedule a one-shot task that unsubscribes every active page 45 seconds later.
 */
package atws.app;

import android.app.Activity;

import utils.Logger;

import atws.activity.account.AccountActivity;
import atws.activity.alerts.AlertEditActivity;
import atws.activity.alerts.AlertsListActivity;
import atws.activity.alerts.AlertsListController;
import atws.activity.alerts.ConditionEditActivity;
import atws.activity.booktrader.BookTraderActivity;
import atws.activity.booktrader.BookTraderModifyOrderActivity;
import atws.activity.booktrader.BookTraderOrderEntryActivity;
import atws.activity.closeallpositions.CloseAllPositionsActivity;
import atws.activity.columnchooser.WebAppColumnsChooserFragment;
import atws.activity.combo.OptionChainActivity;
import atws.activity.combo.OptionChainSubscription;
import atws.activity.debug.DebugActivity;
import atws.activity.exercise.OptionExerciseActivity;
import atws.activity.exercise.OptionExerciseListActivity;
import atws.activity.futurespread.FutureSpreadActivity;
import atws.activity.fyi.FyiSettingsActivity;
import atws.activity.fyi.NotificationActivity;
import atws.activity.ibbot.IBBotFragment;
import atws.activity.raltara.TwsPushFragment;
import atws.activity.image.AboutActivity;
import atws.activity.image.StartupActivity;
import atws.activity.liveorders.LiveOrdersActivity;
import atws.activity.mta.MtaActivity;
import atws.activity.news.NewsListActivity;
import atws.activity.news.NewsListSubscription;
import atws.activity.orderpresets.OrderPresetsActivity;
import atws.activity.partitions.PartitionedPortfolioActivity;
import atws.activity.pdf.PdfActivity;
import atws.activity.pdf.PdfViewerActivity;
import atws.activity.portfolio.PortfolioActivity;
import atws.activity.portfolio.PortfolioSubscription;
import atws.activity.quotes.QuotesFragment;
import atws.activity.quotes.QuotesPresenter;
import atws.activity.scanners.ScannerActivity;
import atws.activity.scanners.ScannerController;
import atws.activity.scanners.ScannersListActivity;
import atws.activity.scanners.ScannersListController;
import atws.activity.selectcontract.SelectContractBaseActivity;
import atws.activity.selectcontract.SelectContractSubscription;
import atws.activity.swiftorder.SwiftOrderFragment;
import atws.activity.trades.TradeDetailsActivity;
import atws.activity.trades.TradesActivity;
import atws.activity.trades.TradingSettingsFragment;
import atws.activity.wheeleditor.WheelEditorActivity;
import atws.chart.FullScreenChartActivity;
import atws.shared.activity.base.ContractSubscription;
import atws.shared.activity.base.KeyedSubscription;
import atws.shared.activity.base.PageTabListener;
import atws.shared.activity.base.PageType;
import atws.shared.activity.base.PageType.BaseActivityType;
import atws.shared.activity.base.SubscriptionHolder;
import atws.shared.app.DelayedTask;
import atws.shared.fyi.FyiSubscription;

import contract.SecType;

import account2.ContractRecord;

import records.contract.ContractData;

import java.util.Hashtable;
import java.util.Map;

/**
 * Keeps the registered page subscriptions keyed by their page type, so that a subscription
 * can be looked up by its key, and unsubscribes, unbinds, hides or releases them as a group.
 */
public class SubscriptionManager extends DelayedTask {

    /**
     * Monitor for register and clearSubscription, so a put and the compaction that may follow it
     * in clearSubscription are not interleaved with another registration.
     */
    private static final Object LOCK = new Object();
    /**
     * Passes a null caller, so no page is exempt: every active stored page gets unsubscribe(false)
     * when the scheduled delay runs out.
     */
    private static final Runnable AUTO_UNSUBSCRIBE_TASK = new Runnable() {
        public void run() {
            unsubscribeAllExcept(null);
        }
    };

    /**
     * Each key wraps the fully qualified name of a page class; pages register under such a type
     * and the getters below look them up with these constants.
     */
    public static final PageType.BaseActivityType IMAGE_ACTIVITY_KEY = new PageType.BaseActivityType(AboutActivity.class.getName());
    public static final PageType.BaseActivityType ACCOUNT_ACTIVITY_KEY = new PageType.BaseActivityType(AccountActivity.class.getName());
    public static final PageType.BaseActivityType ALERTS_LIST_KEY = new PageType.BaseActivityType(AlertsListActivity.class.getName());
    public static final PageType.BaseActivityType ALERT_EDIT_KEY = new PageType.BaseActivityType(AlertEditActivity.class.getName());
    public static final PageType.BaseActivityType BOOK_TRADER_KEY = new PageType.BaseActivityType(BookTraderActivity.class.getName());
    public static final PageType.BaseActivityType BOOK_TRADER_MODIFY_KEY = new PageType.BaseActivityType(BookTraderModifyOrderActivity.class.getName());
    public static final PageType.BaseActivityType BOOK_TRADER_ORDER_ENTRY_KEY = new PageType.BaseActivityType(BookTraderOrderEntryActivity.class.getName());
    public static final PageType.BaseActivityType CONDITION_EDIT_KEY = new PageType.BaseActivityType(ConditionEditActivity.class.getName());
    public static final PageType.BaseActivityType CLOSE_ALL_POSITIONS_KEY = new PageType.BaseActivityType(CloseAllPositionsActivity.class.getName());
    public static final PageType.BaseActivityType ORDER_PRESETS_KEY = new PageType.BaseActivityType(OrderPresetsActivity.class.getName());
    public static final PageType.BaseActivityType FULL_SCREEN_CHART_KEY = new PageType.BaseActivityType(FullScreenChartActivity.class.getName());
    public static final PageType.BaseActivityType LIVE_ORDERS_KEY = new PageType.BaseActivityType(LiveOrdersActivity.class.getName());
    public static final PageType.BaseActivityType WHEEL_EDITOR_KEY = new PageType.BaseActivityType(WheelEditorActivity.class.getName());
    public static final PageType.BaseActivityType MTA_KEY = new PageType.BaseActivityType(MtaActivity.class.getName());
    public static final PageType.BaseActivityType FYI_SETTINGS_KEY = new PageType.BaseActivityType(FyiSettingsActivity.class.getName());
    public static final PageType.BaseActivityType NOTIFICATION_KEY = new PageType.BaseActivityType(NotificationActivity.class.getName());
    /**
     * Fragment classes get keys the same way as activities; the key only carries the class name.
     */
    public static final PageType.BaseActivityType TWS_PUSH_KEY = new PageType.BaseActivityType(TwsPushFragment.class.getName());
    public static final PageType.BaseActivityType NEWS_LIST_KEY = new PageType.BaseActivityType(NewsListActivity.class.getName());
    public static final PageType.BaseActivityType OPTION_CHAIN_KEY = new PageType.BaseActivityType(OptionChainActivity.class.getName());
    public static final PageType.BaseActivityType PORTFOLIO_KEY = new PageType.BaseActivityType(PortfolioActivity.class.getName());
    public static final PageType.BaseActivityType PARTITIONED_PORTFOLIO_KEY = new PageType.BaseActivityType(PartitionedPortfolioActivity.class.getName());
    public static final PageType.BaseActivityType OPTION_EXERCISE_LIST_KEY = new PageType.BaseActivityType(OptionExerciseListActivity.class.getName());
    public static final PageType.BaseActivityType OPTION_EXERCISE_KEY = new PageType.BaseActivityType(OptionExerciseActivity.class.getName());
    public static final PageType.BaseActivityType SELECT_CONTRACT_KEY = new PageType.BaseActivityType(SelectContractBaseActivity.class.getName());
    public static final PageType.BaseActivityType QUOTES_KEY = new PageType.BaseActivityType(QuotesFragment.class.getName());
    public static final PageType.BaseActivityType SCANNER_KEY = new PageType.BaseActivityType(ScannerActivity.class.getName());
    public static final PageType.BaseActivityType SCANNERS_LIST_KEY = new PageType.BaseActivityType(ScannersListActivity.class.getName());
    public static final PageType.BaseActivityType STARTUP_KEY = new PageType.BaseActivityType(StartupActivity.class.getName());
    public static final PageType.BaseActivityType TRADES_KEY = new PageType.BaseActivityType(TradesActivity.class.getName());
    public static final PageType.BaseActivityType TRADE_DETAILS_KEY = new PageType.BaseActivityType(TradeDetailsActivity.class.getName());
    public static final PageType.BaseActivityType DEBUG_KEY = new PageType.BaseActivityType(DebugActivity.class.getName());
    public static final PageType.BaseActivityType PDF_KEY = new PageType.BaseActivityType(PdfActivity.class.getName());
    public static final PageType.BaseActivityType PDF_VIEWER_KEY = new PageType.BaseActivityType(PdfViewerActivity.class.getName());
    public static final PageType.BaseActivityType FUTURE_SPREAD_KEY = new PageType.BaseActivityType(FutureSpreadActivity.class.getName());
    public static final PageType.BaseActivityType IBBOT_KEY = new PageType.BaseActivityType(IBBotFragment.class.getName());

    /**
     * Keys for pages hosted as fragments rather than activities.
     */
    public static final PageType.BaseActivityType SWIFT_ORDER_KEY = new PageType.BaseActivityType(SwiftOrderFragment.class.getName());
    public static final PageType.BaseActivityType TRADING_SETTINGS_KEY = new PageType.BaseActivityType(TradingSettingsFragment.class.getName());

    public static final PageType.BaseActivityType COLUMNS_CHOOSER_KEY = new PageType.BaseActivityType(WebAppColumnsChooserFragment.class.getName());

    /**
     * Maps a key to its page, or to PageType.CLEARED once released, so released keys stay counted
     * in size() until clearSubscription compacts the table; not final because compaction swaps in
     * a new table.
     */
    private static Hashtable<PageType.BaseActivityType, PageType<? extends Activity>> subscriptions = new Hashtable<>();

    /**
     * Each typed getter returns null when the key was never registered or was cleared; a page of
     * another type stored under the key makes the cast throw ClassCastException.
     */
    public static ScannerController getScannerActivity() {
        return (ScannerController) getSubscription(SubscriptionManager.SCANNER_KEY);
    }

    public static ScannersListController getScannersListActivity() {
        return (ScannersListController) getSubscription(SubscriptionManager.SCANNERS_LIST_KEY);
    }

    public static PortfolioSubscription getPortfolioActivity() {
        return (PortfolioSubscription) getSubscription(SubscriptionManager.PORTFOLIO_KEY);
    }

    public static NewsListSubscription getNewsListActivity() {
        return (NewsListSubscription) getSubscription(NEWS_LIST_KEY);
    }

    public static QuotesPresenter getQuotesActivity() {
        return (QuotesPresenter) getSubscription(QUOTES_KEY);
    }

    public static SelectContractSubscription getSelectContractActivity() {
        return (SelectContractSubscription) getSubscription(SubscriptionManager.SELECT_CONTRACT_KEY);
    }

    public static OptionChainSubscription getOptionChainActivity() {
        return (OptionChainSubscription) getSubscription(SubscriptionManager.OPTION_CHAIN_KEY);
    }

    public static AlertsListController getAlertsListActivity() {
        return (AlertsListController) getSubscription(SubscriptionManager.ALERTS_LIST_KEY);
    }

    public static FyiSubscription getFyiActivity() {
        return (FyiSubscription) getSubscription(NOTIFICATION_KEY);
    }

    /**
     * Only subscribed keyed subscriptions whose key is a forex contract are touched, and those are
     * restarted rather than left off: unsubscribe followed at once by subscribe. Pages that are
     * not SubscriptionHolders, or hold no or an inactive subscription, are skipped.
     */
    public static void unsubscribeInactive() {
        for (PageType<?> pt : subscriptions.values()) {
            if (pt instanceof SubscriptionHolder) {
                KeyedSubscription sub = ((SubscriptionHolder) pt).getKeyedSubscription();

                boolean unsubscribe = false;
                if (sub != null && sub.isSubscribed()) {
                    // ContractSubscription is tested first, so an object that is also a
                    // PageTabListener takes the ContractRecord branch.
                    if (sub instanceof ContractSubscription) {
                        ContractSubscription fxSub = (ContractSubscription) sub;
                        // The key must be a ContractRecord here (a ContractData in the branch
                        // below), or the cast throws; a forex pair gives true, a stock gives false
                        // and stays subscribed as is.
                        unsubscribe = SecType.FOREX.matchesCode(((ContractRecord) fxSub.getKey()).getSecType());
                    } else if (sub instanceof PageTabListener) {
                        PageTabListener fxSub = (PageTabListener) sub;
                        unsubscribe = SecType.FOREX.matchesCode(((ContractData) fxSub.getKey()).getSecType());
                    }
                }

                // Unsubscribing first makes the following subscribe start a fresh subscription
                // instead of re-requesting one that is still open.
                if (unsubscribe) {
                    sub.unsubscribe();
                    sub.subscribe();
                }
            }
        }
    }

    /**
     * Called when the app goes to the background; a call while the task is still pending is
     * ignored, so the 45 seconds count from the first call, not the latest one.
     */
    public void startAutoUnsubscriber() {
        if (this.isScheduled()) {
            Logger.log("AutoUnsubscriber already set, ignoring", true);
        } else {
            Logger.log("AutoUnsubscriber timer set for 45 sec", true);
            this.schedule(45 * 1000, AUTO_UNSUBSCRIBE_TASK); // in 45 seconds
        }
    }

    /**
     * Pages whose type is NONE are never stored; a second page with the same type overwrites the
     * first, so only the latest registration is reachable.
     */
    public static void register(PageType<?> pageType) {
        synchronized (LOCK) {
            if (pageType.getActivityType() != BaseActivityType.NONE) {
                subscriptions.put(pageType.getActivityType(), pageType);
                Logger.log("Set Subscription " + pageType.toString(), true);
            }
        }
    }

    /**
     * Same as register.
     */
    public static void registerSubscription(PageType<?> pageType) {
        register(pageType);
    }

    /**
     * Same as clearSubscription; the key stays mapped to the CLEARED marker.
     */
    public static void removeSubscription(BaseActivityType type) {
        clearSubscription(type);
    }

    /**
     * Clears by the page's own type, so a newer page registered under that type is cleared too.
     */
    public static void unregister(PageType<?> pageType) {
        clearSubscription(pageType.getActivityType());
    }

    /**
     * The key is not removed but mapped to PageType.CLEARED, which getSubscription reports as
     * null.
     */
    public static void clearSubscription(BaseActivityType cls) {
        synchronized (LOCK) {
            // the key stays in the map with the CLEARED marker
            boolean update = subscriptions.put(cls, PageType.CLEARED) != PageType.CLEARED;
            if (update) {
                dumpStorage();
            }

            // drop the cleared entries once the map holds more than 50 keys
            if (subscriptions.size() > 50) {
                // Builds a new table holding only live pages and swaps it in; for example 51 keys
                // of which 20 are cleared shrink to 31.
                Hashtable<BaseActivityType, PageType<? extends Activity>> subsCopy = new Hashtable<>();
                for (Map.Entry<BaseActivityType, PageType<? extends Activity>> em : subscriptions.entrySet()) {
                    if (em.getValue() != PageType.CLEARED) {
                        subsCopy.put(em.getKey(), em.getValue());
                    }
                }

                Logger.log("Subscription map reduced from " + subscriptions.size() + " to " + subsCopy.size(), true);
                subscriptions = subsCopy;
            }
        }
    }

    /**
     * A null caller unbinds every active page; otherwise the caller is left bound.
     */
    public static void unbindAll(PageType<?> caller) {
        Logger.log("Unbind All", true);
        for (PageType<?> pageType : subscriptions.values()) {
            unbindIfActive(caller, pageType);
        }
    }

    /**
     * Resumes only pages that are both suspended and active; inactive suspended pages stay
     * suspended.
     */
    static void resumeAll() {
        for (PageType<?> activity : subscriptions.values()) {
            resumeIfActive(activity);
        }
    }

    /**
     * Passes the flag to every stored value without an isActive check, the CLEARED marker
     * included.
     */
    public static void setAllPaused(boolean pause) {
        for (PageType<?> fragment : subscriptions.values()) {
            if (fragment != null) {
                fragment.onScreenStateChanged(pause);
            }
        }
    }

    /**
     * Unsubscribes all registered pages except the caller and clears the entries
     * of the active ones.
     *
     * @param caller - the object which should not be unsubscribed
     */
    public static void releaseAllExcept(PageType<?> caller) {
        // With true, every active page other than the caller is cleared, retained ones included.
        releaseInactiveExcept(caller, true);
    }

    /**
     * Runs unsubscribeAllExcept first in every case; the flag only decides which active entries
     * are then replaced by CLEARED. With false, pages that report isRetained stay reachable; the
     * caller's entry is never cleared.
     */
    public static void releaseInactiveExcept(PageType<?> caller, boolean unsubscribe) {
        unsubscribeAllExcept(caller);

        boolean clear = false;
        for (Map.Entry<BaseActivityType, PageType<? extends Activity>> entry : subscriptions.entrySet()) {
            PageType<? extends Activity> subscription = entry.getValue();
            if (subscription == null || subscription == caller) {
                continue;
            }

            // For example with unsubscribe false, an active retained page is kept while an active
            // non-retained page is cleared; inactive pages are kept either way.
            if (subscription.isActive() && subscription != PageType.CLEARED && (unsubscribe || !subscription.isRetained())) {
                // Replaces the value of a key already present, so the table gains no key while its
                // entry set is being iterated.
                subscriptions.put(entry.getKey(), PageType.CLEARED);
                clear = true;
            }
        }

        // The table is dumped once after the loop, however many entries were cleared.
        if (clear) {
            dumpStorage();
        }
    }

    /**
     * Returns null both for a key never registered and for a cleared one, so callers cannot tell
     * the two apart.
     */
    public static PageType<? extends Activity> getSubscription(BaseActivityType type) {
        PageType<? extends Activity> subscription = subscriptions.get(type);
        return subscription == PageType.CLEARED ? null : subscription;
    }

    /**
     * Unsubscribes all active registered pages.
     */
    public static void unsubscribeAll() {
        unsubscribeAllExcept(null);
    }

    /**
     * Only active pages other than the caller are unsubscribed; their entries stay in the table.
     */
    public static void unsubscribeAllExcept(PageType<?> caller) {
        Logger.log("Unsubscribe All", true);
        for (PageType<?> pageType : subscriptions.values()) {
            unsubscribeIfVisible(caller, pageType);
        }
    }

    /**
     * Calls onHide on each active page except the caller.
     */
    public static void hideAllExcept(PageType<?> caller) {
        Logger.log("processOnHideAll", true);
        for (PageType<?> pageType : subscriptions.values()) {
            hideIfActive(caller, pageType);
        }
    }

    private static void hideIfActive(PageType<?> caller, PageType<?> pageType) {
        if (pageType != null && pageType != caller && pageType.isActive()) {
            pageType.onHide();
        }
    }

    private static void unsubscribeIfVisible(PageType<?> caller, PageType<?> pageType) {
        if (pageType != null && pageType != caller && pageType.isActive()) {
            pageType.unsubscribe(false);
        }
    }

    private static void unbindIfActive(PageType<?> caller, PageType<?> pageType) {
        if (pageType != null && pageType != caller && pageType.isActive()) {
            pageType.unbind();
        }
    }

    /**
     * Null-tolerant; a page is resumed only when suspended and active at once.
     */
    private static void resumeIfActive(PageType<?> fragment) {
        if (fragment == null) {
            return;
        }

        if (fragment.isSuspended() && fragment.isActive()) {
            fragment.resume();
        }
    }

    /**
     * Adds the "sMgr:" prefix and writes only when debug logging is enabled.
     */
    private static void logStorage(String msg) {
        if (Logger.isDebugEnabled()) {
            Logger.debug("sMgr:" + msg);
        }
    }

    /**
     * Lists only live entries between two banner lines; cleared keys are left out, and nothing is
     * written unless debug logging is on.
     */
    private static void dumpStorage() {
        if (Logger.isDebugEnabled()) {
            logStorage("*************************** Storage *****************************************************************");
            for (Map.Entry<BaseActivityType, PageType<? extends Activity>> entry : subscriptions.entrySet()) {
                if (entry.getValue() != PageType.CLEARED) {
                    logStorage("Key:" + entry.getKey() + " Val:" + entry.getValue());
                }
            }
            logStorage("*************************** Storage END *************************************************************");
        }
    }
}
