/*
 * Implements the app-wide services interface by forwarding each call to application singletons
 * such as AppInstance, TwsApp, TwsPlatform, BaseClient, BaseActivityDelegate,
 * PersistentStorageManager and the static SubscriptionManager. Five helper objects are built once
 * per instance as anonymous classes in fields and handed out unchanged by their getters, so
 * callers that keep a reference share them. The class provider maps each screen to a concrete
 * activity class, consulting a config flag, ActivityClasses or LoginController for the few that
 * vary. The FYI provider builds intents for one notification activity, tells screens apart by a
 * mode extra, and routes every launch through AppNavigationMenu, deferring it when the activity
 * supports that.
 */
package atws.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.DialogFragment;

import utils.ConfigFlag;
import utils.Logger;

import atws.activity.alerts.AlertEditActivity;
import atws.activity.alerts.ConditionEditActivity;
import atws.activity.base.BaseActivityDelegate;
import atws.activity.booktrader.BookTraderModifyOrderActivity;
import atws.activity.booktrader.BookTraderOrderEntryActivity;
import atws.activity.bulletin.BulletinFragmentDialog;
import atws.activity.contractdetails.ComboLegsQuotesActivity;
import atws.activity.contractdetails.ContractDetailsActivity;
import atws.activity.contractdetails2.ContractDetailsActivity2;
import atws.activity.exercise.OptionExerciseActivity;
import atws.activity.fyi.FyiSettingsActivity;
import atws.activity.fyi.NotificationActivity;
import atws.activity.ibbot.IBBotActivity;
import atws.activity.ibkey.challenge.IbKeyChallengeActivity;
import atws.activity.ibkey.challenge.IbKeyChallengeActivitySingleInstance;
import atws.activity.ibkey.custverify.IbKeyCustomerVerificationActivity;
import atws.activity.ibkey.debitcard.IbKeyCardPushPreAuthActivity;
import atws.activity.launcher.LauncherActivity;
import atws.activity.links.MobileTourActivity;
import atws.activity.links.WebViewActivity;
import atws.activity.liveorders.LiveOrdersActivity;
import atws.activity.menu.ActivityMenuHelper;
import atws.activity.menu.AppNavigationMenu;
import atws.activity.menu.DeferredActionHost;
import atws.activity.mta.MtaActivity;
import atws.activity.orders.OrderEditActivity;
import atws.activity.partitions.PartitionedPortfolioActivity;
import atws.activity.scanners.EditFiltersActivity;
import atws.activity.scanners.ScannerActivity;
import atws.activity.scanners.SelectInstrumentActivity;
import atws.activity.scanners.SelectScannerTypeActivity;
import atws.activity.selectcontract.FilterResultActivity;
import atws.activity.selectcontract.QueryContractActivity;
import atws.activity.storage.WatchlistSyncActivity;
import atws.activity.wheeleditor.DisplayWheelEditorActivity;
import atws.activity.wheeleditor.IntegerWheelEditorActivity;
import atws.activity.wheeleditor.PriceWheelEditorActivity;
import atws.shared.activity.alerts.ConditionRowHost;
import atws.shared.activity.optionchain.OptionChainHost;
import atws.shared.activity.base.PageType;
import atws.shared.activity.callbacks.Callback;
import atws.shared.activity.quotes.QuotePagesState;
import atws.shared.activity.scanners.ScannerPresenter;
import atws.shared.activity.scanners.ScannersList;
import atws.shared.activity.selectcontract.ContractSelectionListener;
import atws.shared.app.AppState;
import atws.shared.app.BaseClient;
import atws.shared.app.BulletinState;
import atws.shared.toolbar.ToolbarRefreshable;
import atws.shared.fyi.FyiActivityHost;
import atws.shared.fyi.FyiProvider;
import atws.shared.fyi.NotificationMode;
import atws.shared.raltara.ui.PushSubscriptionManager;
import atws.shared.persistent.PersistentStorage;
import atws.shared.persistent.PersistentStorageManager;
import atws.shared.services.ActivityClassProvider;
import atws.shared.services.ActivityServices;
import atws.shared.services.ActivityStarter;
import atws.shared.services.ApplicationProvider;
import atws.shared.services.AppController;
import atws.shared.services.AppServices;
import atws.shared.services.ContextHelper;
import atws.shared.services.DropNotifier;
import atws.shared.services.ServiceLocator;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;

import com.connection.util.ConnectionListener;
import com.connection.util.KeyStoreHolder;

import login.ResponseSink;

import sso.SsoAction;

/**
 * Application services implementation
 */
public class AppServicesImpl implements AppServices, ConnectionListener {

    /**
     * Chooses between the two contract details activities; it is built with true and read again on
     * every getContractDetailsClass call, so a change affects only later lookups.
     */
    public static ConfigFlag USE_CONTRACT_DETAILS2 = new ConfigFlag("UseContractDetails2", true);

    /**
     * Looked up from AppInstance on every call; nothing is cached here, so the result follows
     * whatever controller AppInstance holds at that moment.
     */
    @Override
    public AppController getAppController() {
        return AppInstance.getController();
    }

    @Override
    public ApplicationProvider getApplicationProvider() {
        return m_applicationProvider;
    }

    @Override
    public ContextHelper getContextHelper() {
        return m_contextHelper;
    }

    @Override
    public ActivityServices getActivityServices() {
        return m_activityServices;
    }

    /**
     * Fetched from PersistentStorageManager on each call rather than stored in a field.
     */
    @Override
    public PersistentStorage getPersistentStorage() {
        return PersistentStorageManager.getStorage();
    }

    @Override
    public ActivityClassProvider getActivityClassProvider() {
        return m_activityClassProvider;
    }

    /**
     * Returns the activity BaseActivityDelegate tracks as current; startSsoAuth passes this
     * activity to the auth procedure.
     */
    @Override
    public Activity getActivity() {
        return BaseActivityDelegate.getCurrentActivity();
    }

    @Override
    public Class<Activity> getActivityClass() {
        return BaseActivityDelegate.getCurrentActivityClass();
    }

    @Override
    public Callback getActivityFor(Object key) {
        return null;
    }

    @Override
    public ActivityStarter getScreenFor(Object key) {
        return null;
    }

    /**
     * Starts the full authentication flow from the current activity, passing the given initial
     * action through; the boolean is whatever ActivityHelper reports.
     */
    @Override
    public boolean startSsoAuth(SsoAction initialSsoAction) {
        return ActivityHelper.startFullAuthProcedure(getActivity(), initialSsoAction);
    }

    /**
     * Goes through the login controller of the current app controller, as addResponseSink below
     * does.
     */
    @Override
    public void updateUserName(String user) {
        AppInstance.getController().getLoginController().setUserName(user);
    }

    @Override
    public void addResponseSink(ResponseSink listener) {
        AppInstance.getController().getLoginController().addResponseSink(listener);
    }

    @Override
    public FyiProvider getFyiServices() {
        return m_fyiProvider;
    }

    /**
     * Yields null when no BaseClient instance exists yet, otherwise the key store that client
     * holds.
     */
    @Override
    public KeyStoreHolder getKeyStore() {
        BaseClient client = BaseClient.getInstance();
        return client != null ? client.getKeyStore() : null;
    }

    /**
     * A connection the auto-logout timer dropped ends the pages' subscriptions; they subscribe again once shown.
     */
    @Override
    public DropNotifier getDropNotifier() {
        // A new notifier is built on every call; it keeps no state of its own, and its drop
        // handling clears every subscription through SubscriptionManager.
        return new DropNotifier() {
            @Override
            public void notifyDrop() {
                SubscriptionManager.unsubscribeAll();
            }
        };
    }

    /**
     * Each method reads a static of TwsApp or TwsPlatform at call time, so the application,
     * offline flag and AppState are never copied into this object.
     */
    private ApplicationProvider m_applicationProvider = new ApplicationProvider() {
        @Override
        public Application getApplication() {
            return TwsApp.getInstance();
        }

        @Override
        public boolean isOffline() {
            return TwsApp.isOffline();
        }

        @Override
        public AppState getAppState() {
            return TwsPlatform.getInstance();
        }
    };

    /**
     * resolveId turns a resource name into its id through ViewUtils for the given context;
     * isAvailable reports autofill support for that context.
     */
    private ContextHelper m_contextHelper = new ContextHelper() {
        @Override
        public int resolveId(final String idName, Context context) {
            return ViewUtils.resolveId(idName, context);
        }

        @Override
        public boolean isAvailable(Context context) {
            return ActivityHelper.isAutofillSupported(context);
        }
    };

    /**
     * Every method forwards to the static SubscriptionManager, so page registration, subscriptions
     * and the page hosts returned here all live there rather than in this object.
     */
    private ActivityServices m_activityServices = new ActivityServices() {

        @Override
        public void unsubscribeAll() {
            SubscriptionManager.unsubscribeAll();
        }

        @Override
        public PageType<?> getSubscription(PageType.BaseActivityType type) {
            return SubscriptionManager.getSubscription(type);
        }

        @Override
        public void clearSubscription(PageType.BaseActivityType type) {
            SubscriptionManager.clearSubscription(type);
        }

        @Override
        public void unregisterPage(PageType<?> page) {
            SubscriptionManager.unregister(page);
        }

        // Pairs with unregisterPage; SubscriptionManager keeps the registered pages that the
        // getters below return.
        @Override
        public void registerPage(PageType<?> page) {
            SubscriptionManager.register(page);
        }

        @Override
        public OptionChainHost getOptionChainHost() {
            return SubscriptionManager.getOptionChainActivity();
        }

        @Override
        public QuotePagesState getQuotePages() {
            return SubscriptionManager.getQuotesActivity();
        }

        @Override
        public ContractSelectionListener getContractSelectionListener() {
            return SubscriptionManager.getSelectContractActivity();
        }

        @Override
        public ConditionRowHost getConditionRowHost() {
            return SubscriptionManager.getAlertsListActivity();
        }

        // Returns a constant key from SubscriptionManager, not a registered page.
        @Override
        public PageType.BaseActivityType getImageActivityType() {
            return SubscriptionManager.IMAGE_ACTIVITY_KEY;
        }

        @Override
        public ScannersList getScannersList() {
            return SubscriptionManager.getScannersListActivity();
        }

        @Override
        public ScannerPresenter getScannerPresenter() {
            return SubscriptionManager.getScannerActivity();
        }

        // Unlike unsubscribeAll, this leaves to SubscriptionManager which pages count as inactive.
        @Override
        public void unsubscribeInactive() {
            SubscriptionManager.unsubscribeInactive();
        }

        @Override
        public FyiActivityHost getFyiActivity() {
            return SubscriptionManager.getFyiActivity();
        }
    };

    /**
     * Most methods return a fixed activity class; contract details, single quote and login are
     * decided at call time.
     */
    private ActivityClassProvider m_activityClassProvider = new ActivityClassProvider() {
        @Override
        public Class<?> getContractDetailsClass() {
            // With the flag enabled (its default) this yields ContractDetailsActivity2; once
            // disabled, ContractDetailsActivity.
            return USE_CONTRACT_DETAILS2.isEnabled(true) ? ContractDetailsActivity2.class : ContractDetailsActivity.class;
        }

        @Override
        public Class<?> getOrderEditClass() {
            return OrderEditActivity.class;
        }

        @Override
        public Class<? extends Activity> getQuoteSingleClass() {
            // Decided by ActivityClasses on each call, so the quote screen class can differ
            // between calls.
            return ActivityClasses.getActivityClass();
        }

        @Override
        public Class<?> getMtaClass() {
            return MtaActivity.class;
        }

        @Override
        public Class<?> getWatchlistSyncClass() {
            return WatchlistSyncActivity.class;
        }

        @Override
        public Class<?> getComboLegsClass() {
            return ComboLegsQuotesActivity.class;
        }

        @Override
        public Class<?> getDisplayWheelClass() {
            return DisplayWheelEditorActivity.class;
        }

        @Override
        public Class<?> getPriceWheelClass() {
            return PriceWheelEditorActivity.class;
        }

        @Override
        public Class<?> getIntegerWheelClass() {
            return IntegerWheelEditorActivity.class;
        }

        @Override
        public Class<?> getBookTraderModifyClass() {
            return BookTraderModifyOrderActivity.class;
        }

        @Override
        public Class<?> getBookTraderOrderEntryClass() {
            return BookTraderOrderEntryActivity.class;
        }

        @Override
        public Class<?> getLiveOrdersClass() {
            return LiveOrdersActivity.class;
        }

        @Override
        public Class<?> getConditionEditClass() {
            return ConditionEditActivity.class;
        }

        @Override
        public Class<?> getQueryContractClass() {
            return QueryContractActivity.class;
        }

        @Override
        public Class<?> getEditFiltersClass() {
            return EditFiltersActivity.class;
        }

        @Override
        public Class<?> getScannerClass() {
            return ScannerActivity.class;
        }

        @Override
        public Class<?> getSelectInstrumentClass() {
            return SelectInstrumentActivity.class;
        }

        @Override
        public Class<?> getSelectScannerTypeClass() {
            return SelectScannerTypeActivity.class;
        }

        @Override
        public Class<?> getWebViewClass() {
            return WebViewActivity.class;
        }

        @Override
        public Class<?> getAlertEditClass() {
            return AlertEditActivity.class;
        }

        @Override
        public Class<?> getLauncherClass() {
            return LauncherActivity.class;
        }

        @Override
        public Class<?> getMobileTourClass() {
            return MobileTourActivity.class;
        }

        @Override
        public Class<?> getPartitionedPortfolioClass() {
            return PartitionedPortfolioActivity.class;
        }

        // Both this and getFyiNotificationClass give NotificationActivity; the FYI provider tells
        // its screens apart through the notification mode extra instead of different classes.
        @Override
        public Class<?> getNotificationClass() {
            return NotificationActivity.class;
        }

        @Override
        public Class<?> getFyiSettingsClass() {
            return FyiSettingsActivity.class;
        }

        @Override
        public Class<?> getFyiNotificationClass() {
            return NotificationActivity.class;
        }

        // Same class as getMtaClass, typed as an Activity subclass for callers that need that
        // bound.
        @Override
        public Class<? extends Activity> getMtaActivityClass() {
            return MtaActivity.class;
        }

        @Override
        public Class<?> getIBBotClass() {
            return IBBotActivity.class;
        }

        @Override
        public Class<?> getFilterResultClass() {
            return FilterResultActivity.class;
        }

        @Override
        public Class getIbKeyChallengeClass() {
            return IbKeyChallengeActivity.class;
        }

        @Override
        public Class getIbKeyChallengeSingleClass() {
            return IbKeyChallengeActivitySingleInstance.class;
        }

        // Builds a ready intent instead of a class, passing the context, id, response class name,
        // message to sign and pre-auth request straight to the pre-auth activity.
        @Override
        public Intent createPreAuthIntent(
                Context context, String id, String responseClassName, String messageToSign, String preAuthRequest) {
            return IbKeyCardPushPreAuthActivity.createIntent(context, id, responseClassName, messageToSign, preAuthRequest);
        }

        @Override
        public Class getIbKeyCustomerVerificationClass() {
            return IbKeyCustomerVerificationActivity.class;
        }

        @Override
        public Class getOptionExerciseClass() {
            return OptionExerciseActivity.class;
        }

        // Resolved through LoginController on each call.
        @Override
        public Class<?> getLoginActivityClass() {
            return LoginController.getLoginClass();
        }
    };

    // @formatter:off
    private FyiProvider m_fyiProvider = new FyiProvider() {
        // Activities that do not implement ToolbarRefreshable are left untouched.
        @Override public void refreshToolbar(Activity activity) {
            if (activity instanceof ToolbarRefreshable) {
                ((ToolbarRefreshable)activity).onToolbarRefresh();
            }
        }
        // Picks one menu action in priority order: TwsPush if any push subscription is active,
        // else Bulletin if a bulletin state exists with at least one message, else Fyi. Example:
        // no active push subscriptions and a bulletin state holding two messages gives Bulletin; a
        // null bulletin state falls through to Fyi. The action runs on ServiceLocator's current
        // activity and its result is returned.
        @Override public boolean performDefaultAction() {
            final BulletinState bulletinState = getAppController().getBulletinState();
            return !PushSubscriptionManager.getInstance().hasNoActiveSubscriptions() ? ActivityMenuHelper.performMenuAction(ServiceLocator.getActivity(), ActivityMenuHelper.MenuAction.TwsPush) :
                    (bulletinState != null && !bulletinState.getMessages().isEmpty() ? ActivityMenuHelper.performMenuAction(ServiceLocator.getActivity(), ActivityMenuHelper.MenuAction.Bulletin) :
                            ActivityMenuHelper.performMenuAction(ServiceLocator.getActivity(), ActivityMenuHelper.MenuAction.Fyi));
        }
        // Opens the notification activity in FYI mode; the expand flag travels under the
        // FYI-specific key, which differs from the push key used by openTwsPushMessages.
        @Override public void openFyiScreen(Activity activity, boolean expandLatestUnreadMessages) {
            Logger.debug("IFyiProvider.openFyiScreen(...) expandLatestUnread == " + expandLatestUnreadMessages);
            final Intent intent = new Intent(activity, getActivityClassProvider().getFyiNotificationClass());
            intent.putExtra("atws.fyi.notification_mode", NotificationMode.FYI);
            intent.putExtra("atws.fyi.expand_latest_unread", expandLatestUnreadMessages);
            launchIntent(activity, intent);
        }
        // Opens the notification activity in BULLETIN mode; the bulletin id is stored under the
        // order id extra key, so the receiving screen must read it from that key.
        @Override public void openBulletinScreen(
                Activity activity, int bulletinIdToSelect) {
            Logger.debug("IFyiProvider.openBulletinScreen(...) expandLatestUnread == ");
            final Intent intent = new Intent(activity, getActivityClassProvider().getFyiNotificationClass());
            intent.putExtra("atws.fyi.notification_mode", NotificationMode.BULLETIN);
            intent.putExtra("atws.act.order.orderId", bulletinIdToSelect);
            launchIntent(activity, intent);
        }
        // Opens the notification activity in TWS_PUSH mode with its own expand-latest-unread key.
        @Override public void openTwsPushMessages(Activity activity, boolean expandLatestUnread) {
            Logger.debug("IFyiProvider.openTwsPushMessages");
            final Intent intent = new Intent(activity, getActivityClassProvider().getFyiNotificationClass());
            intent.putExtra("atws.fyi.notification_mode", NotificationMode.TWS_PUSH);
            intent.putExtra("atws.ib_push.expand_latest_unread", expandLatestUnread);
            launchIntent(activity, intent);
        }
        // The given activity only builds the intent and decides whether to defer; navigation
        // always starts from ServiceLocator's current activity, looked up when it runs. For a
        // DeferredActionHost that lookup happens inside runDeferred, so the launch uses whichever
        // activity is current when the deferred work executes.
        private void launchIntent(Activity activity, final Intent intent) {
            if ((activity instanceof DeferredActionHost)) {
                ((DeferredActionHost)activity).runDeferred(new Runnable() {
                    @Override public void run() {
                        AppNavigationMenu.startNavigation(ServiceLocator.getActivity(), intent);
                    }});
            } else {
                AppNavigationMenu.startNavigation(ServiceLocator.getActivity(), intent);
            }
        }
        // Returns a new bulletin dialog on every call; showing it is left to the caller.
        @Override public DialogFragment createBulletinDialog() {
            return new BulletinFragmentDialog();
        }
        // @formatter:on
    };
}
