/*
 * Builds the items of an Android navigation drawer and turns taps on them into screen launches or
 * in-place actions. The constructor fills submenus that already exist in the NavigationView's
 * menu. It gives each added item a sequential id and stores a MenuEntry for it under that id.
 * Later calls find their entry by the tapped item's id: handleMenuItemClick on taps, toggleSection
 * to expand or collapse the feedback section, and refreshActionViews to redraw badges and
 * chevrons. Subclasses decide how an Intent or a Fragment class is actually shown.
 */
package atws.activity.menu;

import AlvoVik.IbKeyClient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import atws.shared.app.AppState;
import utils.Logger;

import account.Account;
import account.AccountRegistry;
import account2.Control;
import account2.FeatureFlags;

import atws.activity.account.AccountActivity;
import atws.activity.alerts.AlertsListActivity;
import atws.activity.base.FragmentMode;
import atws.activity.config.ConfigurationActivity;
import atws.activity.config.ConfigurationFragment;
import atws.activity.debug.DebugActivity;
import atws.activity.debug.TestActivity;
import atws.activity.debug.TestActivity2;
import atws.activity.debug.TestFragment;
import atws.activity.debug.TestFragment2;
import atws.activity.exercise.OptionExerciseListActivity;
import atws.activity.fyi.NotificationActivity;
import atws.activity.ibbot.IBBotActivity;
import atws.activity.ibbot.IBBotFragment;
import atws.activity.ibkey.challenge.IbKeyChallengeActivity;
import atws.activity.ibkey.debitcard.IbKeyCardPreAuthActivity;
import atws.activity.ibkey.enableuser.IbKeyEnableUserActivity;
import atws.activity.ibkey.enableuser.IbKeyRecoveryActivity;
import atws.activity.ibkey.enableuser.IbKeyUuidRecoveryActivity;
import atws.activity.ibkey.migrate.IbKeyMigrateActivity;
import atws.activity.ibkey.migrate.MigrateRequest;
import atws.activity.links.AboutLinksActivity;
import atws.activity.links.AccountLinksActivity;
import atws.activity.links.LinksListActivity;
import atws.activity.liveorders.LiveOrdersActivity;
import atws.activity.mta.MtaActivity;
import atws.activity.news.NewsListActivity;
import atws.activity.partitions.PartitionedPortfolioActivity;
import atws.activity.portfolio.PortfolioActivity;
import atws.activity.privatelabel.PrivateLabelInfoActivity;
import atws.activity.quotes.QuotesActivity;
import atws.activity.quotes.QuotesFragment;
import atws.activity.rating.RatingActivity;
import atws.activity.scanners.ScannersListActivity;
import atws.activity.selectcontract.QueryContractActivity;
import atws.activity.swiftorder.SwiftOrderActivity;
import atws.activity.trades.TradesActivity;
import atws.app.AppInstance;
import atws.app.R;
import atws.uiutil.ActivityHelper;
import atws.ibkey.model.IbKeyMigrator;
import atws.ibkey.model.IbKeyModelBase;
import atws.ibkey.model.IbKeyPlatformAccessor;
import atws.shared.app.FyiBulletin;
import atws.shared.fyiintro.FyiRatingsSolicitation;
import atws.shared.fyi.FyiManager;
import atws.shared.fyi.NotificationMode;
import atws.shared.raltara.ui.PushSubscriptionManager;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.ActivityTracker;
import atws.shared.resources.StringResources;
import atws.shared.services.ServiceLocator;
import atws.shared.ui.component.ChevronView;
import atws.shared.ui.component.ChevronDrawable;
import atws.shared.ui.table.ClassFilter;
import atws.shared.util.ViewUtils;

import java.util.HashMap;

import contract.SecType;

/**
 * Abstract so that each host supplies launchIntent and launchFragment; everything else (which
 * items exist, their order, checked state and click routing) is decided here.
 */
public abstract class NavigationMenuBuilder {

    // navigation drawer title strings
    private static final String tradingAssistantTitle = StringResources.getString(R.string.TRADING_ASSISTANT);
    /**
     * These titles are resolved from string resources once, when the class is first initialized,
     * and are shared by every builder instance.
     */
    private static final String portfolioNewsTitle = StringResources.getString(R.string.PORTFOLIO_NEWS);
    private static final String notificationsTitle =  StringResources.getString(R.string.NOTIFICATIONS);
    /**
     * Shared marker intent with no extras; handleMenuItemClick recognises section headers by
     * comparing an entry's intent to this exact instance, so section entries must be given this
     * object rather than a new empty Intent.
     */
    public static final Intent placeholderIntent = new Intent();

    /**
     * Maps each menu item id produced by createMenuItem to its entry; every click, toggle and
     * refresh resolves items through this map.
     */
    private final HashMap<Integer, MenuEntry> menuEntries = new HashMap<Integer, MenuEntry>();

    private final LayoutInflater inflater;
    private final Activity activity;
    private final NavigationView navigationView;
    private final boolean fragmentNavigationEnabled;
    /**
     * Source of menu item ids; starts at 1 and is incremented once per created item, so ids follow
     * the order in which populateMenu adds items.
     */
    private int nextItemId = 1;

    /**
     * The NavigationView's menu must already contain the trade, monitor and app-settings group
     * items with submenus, because createMenuItem looks them up by id.
     */
    public NavigationMenuBuilder(Activity activity, NavigationView navigationView) {
        inflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.navigationView = navigationView;
        // populateMenu runs before fragmentNavigationEnabled is assigned, so menu building must
        // not read that field; an overriding populateMenu in a subclass also runs before the
        // subclass's own fields are set.
        populateMenu(activity);
        fragmentNavigationEnabled = FragmentMode.isSingleFragmentMode();
    }

    protected HashMap<Integer, MenuEntry> getMenuEntries() {
        return menuEntries;
    }

    /**
     * Adds items in display order. Within each group they appear in the order of these calls, and
     * feature flags, app state and account state decide which optional items are included. Each
     * helper both creates the MenuItem and records its MenuEntry.
     */
    protected void populateMenu(Context context) {
        FeatureFlags featureFlags = Control.getInstance().getReadOnlyState();
        AppInstance obj = AppInstance.getInstance();

        // The collapse-on-done flag travels with the order ticket intent. Without a WHEEL_EXTRA
        // key, its WheelExtraFilter keeps it unchecked when the current screen was opened as the
        // order wheel.
        final Bundle wheelExtras = new Bundle();
        wheelExtras.putBoolean("atws.intent.collapse.stack.on.done", Boolean.TRUE);
        // trade
        addBundleItem(StringResources.getString(R.string.ORDER_TICKET), R.drawable.orderticket, QueryContractActivity.class, wheelExtras, "OrderTicket", R.id.trade_group );

        // The wheel item is added only when the account registry holds fewer than two accounts for
        // the queried kind and the selected account, if any, is not pending.
        if (hasFewSecTypeFilters() && isWheelAllowed()) {
            final Bundle wheelExtras1 = new Bundle();
            wheelExtras1.putString ("WHEEL_EXTRA", "WHEEL_EXTRA");
            wheelExtras1.putBoolean("atws.intent.collapse.stack.on.done", Boolean.TRUE);
            wheelExtras1.putString ("atws.selectcontract.redirect_to", SwiftOrderActivity.class.getName());
            // The wheel's contract search excludes INDEX and BAG types and restricts company
            // search to the priceable types, then redirects to SwiftOrderActivity once a contract
            // is picked.
            wheelExtras1.putStringArray ("atws.form.selectcontract.secTypeFilter", new String[]{ SecType.INDEX.toString(), SecType.BAG.toString() });
            wheelExtras1.putString("atws.form.selectcontract.companySearchSecTypes", SecType.joinCodes(SecType.getPriceableTypes()));
            addBundleItem(StringResources.getString(R.string.ORDER_WHEEL), R.drawable.orderwheel, QueryContractActivity.class, wheelExtras1, "OrderWheel", R.id.trade_group);
        }

        // add portfolio item
        addActivityItem(StringResources.getString(R.string.PORTFOLIO), R.drawable.portfolio, featureFlags.isAllowPartitionPortfolio() ? PartitionedPortfolioActivity.class : PortfolioActivity.class, "Portfolio", R.id.trade_group );

        // add IBot item if the feature is enabled
        if (featureFlags.isAllowIbbot()) {
            // Giving the entry a fragment class lets launchFragmentOrIntent choose between the
            // fragment and the activity intent when the item is tapped.
            addActivityItem(StringResources.getString(R.string.IBOT), R.drawable.ibmarketb, IBBotActivity.class, "IBot", R.id.trade_group)
                .setFragmentClass(IBBotFragment.class);
        }

        // group features
        addActivityItem(StringResources.getString(R.string.ACCOUNT), R.drawable.account, AccountActivity.class, "Account", R.id.monitor_group);
        // Watchlists, like IBot, Configuration and the test items, carries a fragment class;
        // entries without one always go through launchIntent.
        addActivityItem(StringResources.getString(R.string.WATCHLISTS), R.drawable.watchlist, QuotesActivity.class, "Watchlists", R.id.monitor_group)
            .setFragmentClass(QuotesFragment.class);
        addActivityItem(StringResources.getString(R.string.ORDERS), R.drawable.orders, LiveOrdersActivity.class, "Orders", R.id.monitor_group);
        addActivityItem(StringResources.getString(R.string.TRADES), R.drawable.trades, TradesActivity.class, "Trades", R.id.monitor_group);
        // Account management and research are hidden in development builds; account management
        // also needs trading to be enabled.
        addAccountManagementItem();

        // new and conditional features
        if (featureFlags.isOptionExerciseAllowed()) {
            addActivityItem(StringResources.getString(R.string.OPTION_EXERCISE), R.drawable.option_ex, OptionExerciseListActivity.class, "OptionExercise", R.id.monitor_group);
        }

        addActivityItem(StringResources.getString(R.string.SCANNERS), R.drawable.scanner, ScannersListActivity.class, "Scanners", R.id.monitor_group);

        // The FYI badge is evaluated each time the view is bound, not once, so refreshActionViews
        // can change its text and colours as bulletins and subscriptions change.
        if (featureFlags.isAllowFyi()) {
            BadgeProvider notificationBadge = new BadgeProvider() {
                private final Drawable redBackground = StringResources.getDrawable(R.drawable.nav_counter_red_bg);
                private final Drawable yellowBackground = StringResources.getDrawable(R.drawable.nav_counter_yellow_bg);
                private final int lightTextColor = StringResources.getColor(R.color.primary_text_light);
                private final int darkTextColor = StringResources.getColor(R.color.primary_text_dark);

                @Override
                public String getBadgeText() {
                    // Priority order: active push subscriptions show "IB", otherwise an unread
                    // current bulletin shows "!", otherwise the FYI manager's own count text. A
                    // blank result hides the counter in bindMenuEntry.
                    return hasPushSubscriptions() ? "IB" : hasUnreadBulletin() ? "!" : FyiManager.getInstance().getBadgeText();
                }

                @Override
                public int getBadgeTextColor() {
                    // Must follow the same priority as getBadgeText so that text and colour stay
                    // consistent: push uses dark text, an unread bulletin uses light text on
                    // yellow, and plain FYI uses dark text.
                    return hasPushSubscriptions() ? darkTextColor : hasUnreadBulletin() ? lightTextColor : darkTextColor;
                }

                @Override
                public Drawable getBadgeBackground() {
                    // Red for push subscriptions and plain FYI, yellow only for the
                    // unread-bulletin case; for example, no subscriptions and one unread bulletin
                    // give "!" in light text on yellow.
                    return hasPushSubscriptions() ? redBackground : hasUnreadBulletin() ? yellowBackground : redBackground;
                }

                private boolean hasUnreadBulletin() {
                    FyiBulletin currentBulletin = ServiceLocator.getAppController().getCurrentBulletin();
                    return currentBulletin != null && !currentBulletin.getItem().isRead();
                }

                private boolean hasPushSubscriptions() {
                    return !PushSubscriptionManager.getInstance().hasNoActiveSubscriptions();
                }
            };
            // The NOTIFICATION extra added here is what routes taps on this item to
            // startFyiNotification in handleMenuItemClick.
            addBadgeItem(notificationsTitle, R.drawable.fyi, notificationBadge, NotificationActivity.class, "NOTIFICATION", "NOTIFICATION", "Notifications", R.id.monitor_group);
        }

        if (obj.isTradingAssistantEnabled()) {
            addActivityItem(tradingAssistantTitle, R.drawable.tradingassistant, MtaActivity.class, "MTA", R.id.monitor_group);
        }

        if (obj.isAlertsEnabled()) {
            addActivityItem(StringResources.getString(R.string.ALERTS), R.drawable.alerts, AlertsListActivity.class, "Alerts", R.id.monitor_group);
        }

        if (featureFlags.isAllowNews()) {
            addActivityItem(portfolioNewsTitle, R.drawable.portnews, NewsListActivity.class, "PortfolioNews", R.id.monitor_group);
        }

        addResearchItem();

        // The authenticate items are gated on the alerts setting. When the IB Key API is
        // available, the authenticate and debit-card items open their activities directly;
        // otherwise a registration item with its own badge and intent selection is added.
        if (obj.isAlertsEnabled()) {
            if(IbKeyModelBase.isApiAvailable())  {
                final String intentParam = "no_collapse";

                addActivityItemWithExtras(StringResources.getString(R.string.AUTHENTICATE), R.drawable.authenticate, IbKeyChallengeActivity.class, intentParam, "true", "Authenticate", R.id.app_settings_group);

                IbKeyPlatformAccessor ibKeyPlatformAccessor = new IbKeyPlatformAccessor(ServiceLocator.getApplicationProvider().getContext());
                // The debit card item appears only when the IB Key client reports an associated
                // card, given the current device readiness.
                if (IbKeyClient.hasAssociatedDebitCard(IbKeyModelBase.isDeviceReady(), ibKeyPlatformAccessor)) {
                    addActivityItemWithExtras(StringResources.getString(R.string.AUTHORIZE_DEBIT_CARD), R.drawable.debitcard, IbKeyCardPreAuthActivity.class, intentParam, "true", "Authorize debit card", R.id.app_settings_group);
                }
            } else {
                addAuthenticateItem();
            }
        }

        // Configuration and help are placed in the app-settings group after the authentication
        // items.
        addActivityItem(StringResources.getString(R.string.CONFIGURATION), R.drawable.config, ConfigurationActivity.class, "Configuration", R.id.app_settings_group).setFragmentClass(ConfigurationFragment.class);

        addHelpItem();

        // The upgrade entry gets no activity class, so its item is never shown as checked. Its
        // UPGRADE extra makes handleMenuItemClick call openUpgrade instead of launching the
        // intent.
        if (Logger.isNotBlank(obj.getUpgradeUrl())) {
            Intent intent = new Intent();
            intent.putExtra("UPGRADE", "UPGRADE");
            MenuEntry upgradeEntry = new MenuEntry(StringResources.getString(R.string.UPGRADE), intent, "Upgrade");
            // Passing a null activity class to the default filter always yields false, since the
            // current activity's class is never null.
            MenuItem item = createMenuItem(R.drawable.ib_icon, R.id.app_settings_group, upgradeEntry.title, null);
            // Only development builds swap in the bitmap supplied by the app instance as the icon,
            // replacing the resource icon set in createMenuItem.
            if (Control.isDevelopmentBuild() && obj.getUpgradeBitmap() != null) {
                item.setIcon(new BitmapDrawable(context.getResources(), obj.getUpgradeBitmap()));
            }
            // Unlike plain activity items, this view carries an ItemViewHolder tag, so
            // refreshActionViews will rebind it.
            item.setActionView(createActionView(upgradeEntry));
            // keep the map so we can find it later
            menuEntries.put(item.getItemId(), upgradeEntry);
        }

        if (FyiRatingsSolicitation.isEligible()) {
            // Persisted expansion state decides whether the feedback children start visible; with
            // no user storage the section starts collapsed.
            ActivityTracker sessionData = UserPersistentStorage.getInstance();

            // get expanded state
            final boolean expanded = sessionData != null && sessionData.isNavExpanded(SectionId.FEEDBACK.getValue());

            // feedback group
            MenuEntry feedback = new MenuEntry(StringResources.getString(R.string.FEEDBACK), placeholderIntent, MenuEntry.EntryType.SECTION, SectionId.FEEDBACK, "Feedback" );
            // The header uses placeholderIntent and the SECTION type, which gives it a chevron
            // view and routes taps to toggleSection.
            feedback.setExpanded(expanded);
            MenuItem feedbackItem = createMenuItem(R.drawable.feedback, R.id.app_settings_group, StringResources.getString(R.string.FEEDBACK), null);
            feedbackItem.setActionView(createActionView(feedback));
            menuEntries.put(feedbackItem.getItemId(), feedback);

            // rate ib group item
            final String AND_TWS = "${mobileTws}";
            Intent rateDoYouLikeTheApp = ActivityHelper.createIntent(context, RatingActivity.class);
            rateDoYouLikeTheApp.putExtra("no_collapse", "true");
            // The title is built with a template argument taken as a literal token, which the
            // string resource is expected to substitute.
            String text = StringResources.getString(R.string.DO_YOU_LIKE_IB_TWS, AND_TWS );
            MenuEntry rateMenuEntry = new MenuEntry(text, rateDoYouLikeTheApp, MenuEntry.EntryType.LEAF, SectionId.FEEDBACK, "Like" );
            MenuItem item = createMenuItem(R.drawable.rate, R.id.app_settings_group, text, null);
            item.setActionView(createActionView(rateMenuEntry));
            // Each child leaf is tagged with SectionId.FEEDBACK, which is how toggleSection finds
            // it and changes its visibility later.
            item.setVisible(expanded);
            menuEntries.put(item.getItemId(), rateMenuEntry);

            // provide feedback group item
            Intent provideFeedback = new Intent();
            // The entry's intent has no target class; the MAIL_ME_EXTRA key alone selects the
            // feedback action in handleMenuItemClick.
            provideFeedback.putExtra("MAIL_ME_EXTRA", "MAIL_ME_EXTRA");
            MenuEntry feedbackMenuEntry = new MenuEntry(StringResources.getString(R.string.PROVIDE_FEEDBACK), provideFeedback, MenuEntry.EntryType.LEAF, SectionId.FEEDBACK,"ProvideFeedback");
            MenuItem feedbackItem1 = createMenuItem(R.drawable.featurerequest, R.id.app_settings_group, StringResources.getString(R.string.PROVIDE_FEEDBACK), null);
            feedbackItem1.setActionView(createActionView(feedbackMenuEntry));
            feedbackItem1.setVisible(expanded);
            menuEntries.put(feedbackItem1.getItemId(), feedbackMenuEntry);

            // beta group item
            if (!ViewUtils.isTablet()) {
                Intent betaIntent = new Intent();
                // The beta item is added only on non-tablet devices. handleMenuItemClick matches
                // it by key presence (containsKey), so the integer value does not matter.
                betaIntent.putExtra("BETA_VERSION_EXTRA", 1);
                MenuEntry betaMenuEntry = new MenuEntry(StringResources.getString(R.string.BETA_VERSION), betaIntent, MenuEntry.EntryType.LEAF, SectionId.FEEDBACK, "Feedback" );
                MenuItem item1 = createMenuItem(R.drawable.beta, R.id.app_settings_group, StringResources.getString(R.string.BETA_VERSION), null);
                item1.setActionView(createActionView(betaMenuEntry));
                item1.setVisible(expanded);
                menuEntries.put(item1.getItemId(), betaMenuEntry);
            }
        }

        AppPersistentSettings p = AppPersistentSettings.instance;

        // Debug and test items need both the persisted debug-menu setting and the app state's
        // permission; the Debug item has no fragment class, while the two test items do.
        if (p.isDebugMenuEnabled() && AppState.getState().isDebugAllowed()) {
            addActivityItem("Debug", R.drawable.config, DebugActivity.class, "DebugSettings", R.id.app_settings_group);
            addActivityItem("Test", R.drawable.config, TestActivity.class, "TestBtnGear", R.id.app_settings_group).setFragmentClass(TestFragment.class);
            addActivityItem("Test2", R.drawable.config, TestActivity2.class, "Test2BtnGear", R.id.app_settings_group).setFragmentClass(TestFragment2.class);
        }
    }

    /**
     * Chooses one destination from three IB Key conditions read once at build time. For example,
     * uuid recovery not required but migration and recovery both possible opens the migrate screen
     * with the RECOVERY kind.
     */
    private void addAuthenticateItem() {
        final boolean uuidRecoveryRequired = AppPersistentSettings.instance.isUuidRecoveryRequired();
        final boolean migratePossible = IbKeyMigrator.checkMigratePossible();
        final boolean recoveryPossible = IbKeyMigrator.isRecoveryPossible(false);
        BadgeProvider badge = new BadgeProvider() {
            private final Drawable redBackground = StringResources.getDrawable(R.drawable.nav_counter_red_bg);
            private final int darkTextColor = StringResources.getColor(R.color.primary_text_dark);
            // Any of the three conditions gives "!"; none gives null, which bindMenuEntry treats
            // as blank and hides the counter. Because the flags are captured at construction, a
            // later refresh does not change this badge.
            private final String badgeText = uuidRecoveryRequired || migratePossible || recoveryPossible ? "!" : null;

            @Override
            public String getBadgeText() {
                return badgeText;
            }

            @Override
            public int getBadgeTextColor() {
                return darkTextColor;
            }

            @Override
            public Drawable getBadgeBackground() {
                return redBackground;
            }
        };

        // Checks run in priority order: uuid recovery, then migration, then recovery, and finally
        // plain user enablement as the fallback.
        Intent intent = uuidRecoveryRequired ? IbKeyUuidRecoveryActivity.launch(inflater.getContext(), true)
                : migratePossible ? IbKeyMigrateActivity.launch(inflater.getContext(), recoveryPossible ? MigrateRequest.Kind.RECOVERY : MigrateRequest.Kind.ENABLE_USER)
                : recoveryPossible ? IbKeyRecoveryActivity.launch(inflater.getContext(), true)
                : new Intent(inflater.getContext(), IbKeyEnableUserActivity.class);

        String title = StringResources.getString(R.string.REGISTER_SECOND_FACTOR);
        // This four-argument constructor gives a LEAF entry with no section, and a null analytics
        // name that the chained constructor replaces with "NULL".
        MenuEntry entry = new MenuEntry(title, badge, intent, null);
        MenuItem menuItem = createMenuItem(R.drawable.authenticate, R.id.app_settings_group, title, null);
        menuItem.setActionView(createActionView(entry));
        // The content description carries the analytics name, here "NULL" because none was given.
        menuItem.getActionView().setContentDescription(entry.getAnalyticsName());
        menuEntries.put(menuItem.getItemId(), entry);
    }

    /**
     * Help appears only for authenticated or development sessions. Development builds get the
     * private-label info screen, and other builds get the links screen, but only in broker
     * sessions.
     */
    private void addHelpItem() {
        Control control = Control.getInstance();
        if (control.isAuthenticatedOrDev()) {
            if (Control.isDevelopmentBuild()) {
                addActivityItem(StringResources.getString(R.string.HELP), R.drawable.help, PrivateLabelInfoActivity.class, "Help", R.id.app_settings_group);
            } else {
                if (control.isBrokerSession()) {
                    addActivityItem(StringResources.getString(R.string.HELP), R.drawable.help, AboutLinksActivity.class, "Help", R.id.app_settings_group);
                }
            }
        }
    }

    /**
     * Skipped in development builds and whenever the app controller reports trading as disabled.
     */
    private void addAccountManagementItem() {
        if (!Control.isDevelopmentBuild() && !ServiceLocator.getAppController().isTradingDisabled()) {
            addActivityItem(StringResources.getString(R.string.ACCOUNT_MANAGEMENT), R.drawable.manage_account, AccountLinksActivity.class, "AccountManagement", R.id.monitor_group);
        }
    }

    /**
     * Research opens the generic links list, with the links-type extra set to "Research" to select
     * its content.
     */
    private void addResearchItem() {
        if (!Control.isDevelopmentBuild()) {
            addActivityItemWithExtras(StringResources.getString(R.string.RESEARCH), R.drawable.marketbrief, LinksListActivity.class, "atws.activity.links.linksType", "Research", "Research", R.id.monitor_group);
        }
    }

    /**
     * Plain activity item with no intent extra; it returns the entry so callers can attach a
     * fragment class.
     */
    private MenuEntry addActivityItem(String title, int iconId, Class<? extends Activity> activityClass, String analyticsName, int groupId) {
        return addActivityItemWithExtras(title, iconId, activityClass, null, (String)null, analyticsName, groupId);
    }

    /**
     * Creates the launch intent with at most one string extra. Items made here get a dummy action
     * view with no holder tag, so refreshActionViews and bindMenuEntry skip them.
     */
    private MenuEntry addActivityItemWithExtras(String title, int iconId, Class<? extends Activity> activityClass, String paramKey, String paramValue, String analyticsName, int groupId) {
        Intent startActivityIntent = ActivityHelper.createIntentWithExtra(inflater.getContext(), activityClass, paramKey, paramValue);
        MenuEntry entry = new MenuEntry(title, startActivityIntent, analyticsName);
        MenuItem item = createMenuItem(iconId, groupId, title, activityClass);
        // The dummy layout supplies a view only to hold the content description; it has no counter
        // or chevron.
        item.setActionView(inflater.inflate(R.layout.nav_menu_action_dummy, null, false));
        item.getActionView().setContentDescription(entry.getAnalyticsName());
        // keep the map so we can find it later
        menuEntries.put(item.getItemId(), entry );
        return entry;
    }

    /**
     * Used for the order ticket and order wheel, which share an activity class; the extras bundle
     * decides which of the two counts as the current screen.
     */
    private void addBundleItem(String title, int iconId, Class<? extends Activity> activityClass, Bundle paramBundle, String analyticsName, int groupId) {
        Intent startActivityIntent = ActivityHelper.createIntentWithBundle(inflater.getContext(), activityClass, paramBundle);
        startActivityIntent.putExtra("no_collapse", "true");
        MenuEntry entry = new MenuEntry(title, startActivityIntent, analyticsName);
        // The filter receives the bundle's WHEEL_EXTRA value, which is null for the order ticket,
        // so the checked state depends on how the current activity was opened.
        MenuItem item = createMenuItem(iconId, groupId, title, activityClass, new WheelExtraFilter(paramBundle.getString("WHEEL_EXTRA")));
        item.setActionView(createActionView(entry));
        item.getActionView().setContentDescription(entry.getAnalyticsName());
        // keep the map so we can find it later
        menuEntries.put(item.getItemId(), entry);
    }

    /**
     * Like addActivityItemWithExtras, but the entry carries a badge provider and gets a counter
     * action view with a holder, so its badge can be refreshed.
     */
    private void addBadgeItem(String title, int iconId, BadgeProvider badgeProvider, Class<? extends Activity> activityClass, String paramKey, String paramValue, String analyticsName, int groupId) {
        Intent startActivityIntent = ActivityHelper.createIntentWithExtra(inflater.getContext(), activityClass, paramKey, paramValue);
        MenuEntry entry = new MenuEntry(title, badgeProvider, startActivityIntent, analyticsName );
        MenuItem item = createMenuItem(iconId, groupId, title, activityClass);
        item.setActionView(createActionView(entry));
        item.getActionView().setContentDescription(entry.getAnalyticsName());
        // keep the map so we can find it later
        menuEntries.put(item.getItemId(), entry );
    }

    /**
     * The default filter checks an item when the host activity's class equals the item's activity
     * class.
     */
    private MenuItem createMenuItem (int iconId, int groupId, String title, Class<? extends Activity> activityClass) {
        return createMenuItem(iconId, groupId, title, activityClass, new ActivityClassFilter());
    }

    /**
     * Adds the item to the given group's submenu with the next sequential id. Items are checkable,
     * and only those whose filter matches the host activity start checked.
     */
    private MenuItem createMenuItem (int iconId, int groupId, String title, Class<? extends Activity> activityClass, ClassFilter<Class<? extends Activity>> filter) {
        // findItem(groupId) must return an item with a submenu; the post-increment means the first
        // item built gets id 1.
        MenuItem item = navigationView.getMenu().findItem(groupId).getSubMenu().add(Menu.NONE, nextItemId++, Menu.NONE, title).setCheckable(true);
        item.setIcon(iconId);
        // set the item checked if this is the current anchored activity
        item.setChecked(filter.matches(activityClass));
        return item;
    }

    /**
     * Section entries get a chevron layout and all others a counter layout. The holder is stored
     * as the view's tag, which toggleSection and refreshActionViews rely on to rebind later.
     */
    private View createActionView(MenuEntry entry) {
        int layoutId = entry.getType().isSection() ? R.layout.nav_menu_action_chevron : R.layout.nav_menu_action_counter;
        View view = inflater.inflate(layoutId, null, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        view.setTag(holder);
        holder.bindMenuEntry(entry);
        return view;
    }

    /**
     * Data for one drawer item: its title, launch intent, optional badge and fragment class, and
     * whether it is a section header or a leaf, with the section it belongs to.
     */
    protected static class MenuEntry {
        private final String title;
        private final Intent intent;
        /**
         * Null for items with no counter; bindMenuEntry then hides the counter view.
         */
        private BadgeProvider badge;
        private Class<? extends Fragment> fragmentClass;
        private final EntryType type;
        private final SectionId section;
        /**
         * Never blank once built through the analytics-name constructors, which substitute "NULL";
         * used as the action view's content description.
         */
        private String analyticsName;
        private boolean expanded;

        Intent getIntent() {
            return intent;
        }

        Class<? extends Fragment> getFragmentClass() {
            return fragmentClass;
        }

        public boolean isExpanded() {
            return expanded;
        }

        public EntryType getType() {
            return type;
        }

        SectionId getSection() {
            return section;
        }

        String getAnalyticsName() {
            return analyticsName;
        }

        void setFragmentClass(Class<? extends Fragment> fragmentClass) {
            this.fragmentClass = fragmentClass;
        }

        public void setExpanded(boolean expanded) {
            this.expanded = expanded;
        }

        /**
         * Shortcut for a plain leaf with no badge and no section.
         */
        protected MenuEntry(String title, Intent intent, String analyticsName) {
            this(title, (BadgeProvider)null, intent, EntryType.LEAF, null, analyticsName);
        }

        protected MenuEntry(String title, Intent intent, EntryType type, SectionId section, String analyticsName) {
            this(title, (BadgeProvider)null, intent, type, section, analyticsName);
        }

        /**
         * Base constructor. It leaves analyticsName null, so entries built only through it have no
         * analytics name.
         */
        protected MenuEntry(String title, BadgeProvider badge, Intent intent, EntryType type, SectionId section) {
            this.title = title;
            this.intent = intent;
            this.badge = badge;
            this.type = type;
            this.section = section;
        }

        MenuEntry(String title, BadgeProvider badge, Intent intent, EntryType type, SectionId section, String analyticsName) {
            this(title, badge, intent, type, section);
            // A null or blank analytics name is stored as the string "NULL".
            if (Logger.isBlank(analyticsName)) {
                this.analyticsName = "NULL";
            } else {
                this.analyticsName = analyticsName;
            }
        }

        protected MenuEntry(String title, BadgeProvider badge, Intent intent, String analyticsName) {
            this(title, badge, intent, EntryType.LEAF, null, analyticsName);
        }

        BadgeProvider getBadge() {
            return badge;
        }

        /**
         * Hash and equality use only the title, so two entries with the same title are equal even
         * when their intents differ.
         */
        @Override
        public int hashCode() {
            int resultHash = 0;
            if (title == null) {
                resultHash = 0;
            } else {
                resultHash = title.hashCode();
            }
            // A null title hashes to 31; any other title hashes to 31 plus the title's hash.
            return 31 + resultHash;
        }

        /**
         * Title comparison goes through Logger.areEqual.
         */
        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof MenuEntry)) {
                return false;
            }
            MenuEntry other = (MenuEntry)obj;
            return Logger.areEqual(title, other.title);
        }

        /**
         * Distinguishes items that act (LEAF) from headers that only expand or collapse their
         * children (SECTION).
         */
        enum EntryType {
            LEAF,
            SECTION;

            public boolean isSection() {
                return this == SECTION;
            }

            public boolean isLeaf() {
                return this == LEAF;
            }

            /**
             * A leaf opens its screen; a section only opens or closes.
             */
            public boolean isAllowed() {
                return isLeaf();
            }
        }
    }

    /**
     * Caches the counter and chevron views of one action view. Either may be absent, because each
     * layout holds only one of them.
     */
    static class ItemViewHolder {
        private final TextView counterView;
        private final ChevronView chevronView;

        ItemViewHolder(View itemView) {
            counterView = (TextView) itemView.findViewById(R.id.counter);
            chevronView = (ChevronView)itemView.findViewById(R.id.chevron);
        }

        /**
         * Copies the entry's badge and expansion state into whichever of the two views exists; it
         * is safe to call again whenever badge values or expansion change.
         */
        void bindMenuEntry(MenuEntry entry ) {
            if (counterView != null) {
                BadgeProvider badge = entry.getBadge();
                // A missing or blank badge text leaves the counter INVISIBLE rather than GONE, so
                // the item keeps its layout space.
                counterView.setVisibility(badge != null && !Logger.isBlank(badge.getBadgeText()) ? View.VISIBLE : View.INVISIBLE);
                if (badge != null) {
                    counterView.setText(badge.getBadgeText());
                    counterView.setTextColor(badge.getBadgeTextColor());
                    counterView.setBackground(badge.getBadgeBackground());
                }
            }

            // The chevron points down when the section is expanded and right when it is collapsed.
            if (chevronView != null) {
                if (entry.isExpanded()) {
                    chevronView.setDirection(ChevronDrawable.Direction.DOWN);
                } else {
                    chevronView.setDirection(ChevronDrawable.Direction.RIGHT);
                }
            }
        }
    }

    /**
     * Lets the notification and authentication items supply their counter text, text colour and
     * background when the view is bound.
     */
    private interface BadgeProvider {
        String getBadgeText();
        int getBadgeTextColor();
        Drawable getBadgeBackground();
    }

    /**
     * The value is the key under which user storage keeps a section's expanded state.
     */
    private enum SectionId {
        FEEDBACK (0);

        final int value;

        int getValue() {
            return value;
        }

        SectionId (int value) {
            this.value = value;
        }
    }

    // Handles a click on the given menu item.
    protected void handleMenuItemClick(MenuItem menuItem) {
        // Routes a tap by inspecting the entry's intent extras in a fixed order, where the first
        // matching key wins: upgrade, logout, feedback mail, beta, notification, wheel, debit-card
        // key, section placeholder, and finally a plain launch.
        MenuEntry entry =  menuEntries.get(menuItem.getItemId());
        final Intent intent = entry.getIntent();
        Bundle extras = intent.getExtras();
        // The special-action keys are checked by presence; their values are never read.
        if (extras != null && extras.get("UPGRADE") != null) {
            AppInstance.getInstance().openUpgrade();
        } else if (extras != null && extras.get("LOGOUT") != null) {
            if (!AppInstance.getInstance().isSessionOpen()) {
                // With no open session a dialog is shown instead of asking the login controller to
                // log out.
                activity.showDialog(3);
            } else {
                AppInstance.getInstance().getLoginController().logout();
            }
        } else if (extras != null && extras.get("MAIL_ME_EXTRA") != null) {
            FyiRatingsSolicitation.reset(activity);
            FyiRatingsSolicitation.logFeedback("FEEDBACK");
        } else if (extras != null && extras.containsKey("BETA_VERSION_EXTRA")) {
            // Opens the app store testing page through the app instance and logs a beta feedback
            // event.
            AppInstance.getInstance().openUrl("https://play.google.com/apps/testing/atws.app", false);
            FyiRatingsSolicitation.logFeedback("BETA");
        } else if (extras != null && extras.get("NOTIFICATION") != null) {
            // The notification item is routed through startFyiNotification so that a mode extra is
            // added before launch.
            startFyiNotification(entry.getFragmentClass(), intent);
        } else if (extras != null && extras.get("WHEEL_EXTRA") != null) {
            // The wheel is launched only when full authentication does not have to be started
            // first; otherwise the tap does nothing further here.
            if (!ActivityHelper.startFullAuthIfNeeded(activity)) {
                launchFragmentOrIntent(entry.getFragmentClass(), intent);
            }
        } else if ("IBKEY_DEBIT_EXTRA".equals(extras != null ? extras.getString("IBKEY_EXTRA") : null)) {
            Toast.makeText(activity, "Debit card of IB Key is not implemented yet.", Toast.LENGTH_SHORT).show();
        } else if (intent == placeholderIntent) {
            // Section headers are found by the identity of placeholderIntent, which has no extras,
            // so none of the earlier branches can catch them.
            toggleSection (menuEntries.get(menuItem.getItemId()).section);
        } else {
            // All other leaves launch their fragment or intent, including items whose only extra
            // is no_collapse.
            launchFragmentOrIntent(entry.getFragmentClass(), intent);
        }
    }

    /**
     * Chooses the notification mode with the same priority as the badge: push subscriptions give
     * TWS_PUSH, an unread bulletin gives BULLETIN, and otherwise FYI.
     */
    private void startFyiNotification(Class<? extends Fragment> fragmentClass, Intent activityIntent) {
        FyiBulletin currentBulletin = ServiceLocator.getAppController().getCurrentBulletin();
        boolean hasUnreadBulletin = currentBulletin != null && !currentBulletin.getItem().isRead();

        boolean hasPushSubscriptions = !PushSubscriptionManager.getInstance().hasNoActiveSubscriptions();
        // For example, no active subscriptions and an unread current bulletin give BULLETIN,
        // matching the yellow "!" badge.
        NotificationMode mode = hasPushSubscriptions ? NotificationMode.TWS_PUSH : hasUnreadBulletin ? NotificationMode.BULLETIN : NotificationMode.FYI;

        // The mode is written into the entry's stored intent, so the extra stays on it and is
        // overwritten on the next tap.
        activityIntent.putExtra("atws.fyi.notification_mode", mode);
        launchFragmentOrIntent(fragmentClass, activityIntent);
    }

    /**
     * Chooses which abstract launcher the subclass runs for this entry.
     */
    private void launchFragmentOrIntent(Class<? extends Fragment> fragmentClass, Intent activityIntent) {
        // An entry without a fragment class always uses launchIntent; launchFragment is used only
        // when a fragment class exists and single-fragment mode was off at construction.
        if (fragmentClass == null || fragmentNavigationEnabled) {
            launchIntent(activityIntent);
        } else {
            launchFragment(fragmentClass);
        }
    }

    // expands to show or collapse submenu for the given section
    private void toggleSection(SectionId section) {
        // Finds the first SECTION entry with the given id and flips both the persisted and the
        // in-memory state. It then sets the visibility of every leaf that has a section from
        // storage and rebinds the header's chevron.
        Integer sectionId = null;
        MenuEntry sectionEntry = null;
        ActivityTracker sessionData = UserPersistentStorage.getInstance();
        if (sessionData != null) {
            // locate section and toggle expanded
            for (Integer id : menuEntries.keySet()) {
                // HashMap order is unspecified, so this relies on each section id having exactly
                // one SECTION entry.
                MenuEntry entry = menuEntries.get(id);
                if (section == entry.section && entry.getType().isSection()) {
                    // toggle the expanded state
                    boolean expanded = entry.isExpanded();
                    // Storage is written first, because the visibility pass below reads expansion
                    // back from storage rather than from the entry.
                    sessionData.setNavExpansion(entry.getSection().getValue(), !expanded);
                    entry.setExpanded(!expanded);
                    sectionEntry = entry;
                    sectionId = id;
                    break;
                }
            }

            // Without a header entry nothing changes, and the chevron rebind below, which needs
            // sectionId, is skipped.
            if (sectionEntry == null) {
                Logger.logError("Unable to locate section + " + section);
                return;
            }

            // update visibility of entries based on expanded state
            for (Integer id : menuEntries.keySet()) {
                MenuEntry entry = menuEntries.get(id);
                // Leaves with no section, which covers most items, are never hidden or shown here.
                if (entry.getType().isLeaf() && entry.getSection() != null) {
                    navigationView.getMenu().findItem(id).setVisible(sessionData.isNavExpanded(entry.getSection().getValue()));
                }
            }

            // update the chevron state for the section
            ((ItemViewHolder)navigationView.getMenu().findItem(sectionId).getActionView().getTag()).bindMenuEntry(sectionEntry);
        } else {
            Logger.logError("Failed to load nav menu expanded sections on user tap!");
        }
    }

    // Refresh the action views for the menu.
    void refreshActionViews() {
        // Rebinds every tagged action view, so dynamic badges such as the FYI counter show current
        // values.
        Menu menu = navigationView.getMenu();
        for (Integer id : menuEntries.keySet()) {
            MenuEntry entry = menuEntries.get(id);
            MenuItem item = menu.findItem(id);
            // Items built by addActivityItemWithExtras have an action view but no tag, so they are
            // skipped by the tag check.
            final View actionView = item.getActionView();
            if (actionView != null) {
                final Object tag = actionView.getTag();
                // Only views made by createActionView carry an ItemViewHolder tag, which keeps the
                // cast below valid.
                if (tag != null) {
                    ItemViewHolder holder = (ItemViewHolder)tag;
                    holder.bindMenuEntry(entry);
                }
            }
        }
    }


    /**
     * Tells apart the order ticket and order wheel items, which share QueryContractActivity, by
     * whether the bundle and the current activity's intent both carry WHEEL_EXTRA.
     */
    private class WheelExtraFilter implements ClassFilter<Class<? extends Activity>> {
        String wheelExtra;

        WheelExtraFilter(String wheelExtra) {
            this.wheelExtra = wheelExtra;
        }

        @Override
        public boolean matches(Class<? extends Activity> key) {
            if (activity.getClass().equals(key)) {
                Intent intent = activity.getIntent();
                Bundle extras = intent.getExtras();
                // The item is checked when both have the extra or both lack it. For example, the
                // ticket's filter holds null, so while the screen was opened as the wheel it gives
                // false == true, which is false, and the ticket stays unchecked.
                return "WHEEL_EXTRA".equals(wheelExtra) == (extras != null && extras.getString("WHEEL_EXTRA") != null);
            } else {
                return false;
            }
        }
    }

    /**
     * Matches on exact class equality; subclasses of the item's activity do not match.
     */
    private class ActivityClassFilter implements ClassFilter<Class<? extends Activity>> {
        @Override
        public boolean matches(Class<? extends Activity> key) {
            return activity.getClass().equals(key);
        }
    }

    // launch an activity intent
    public abstract void launchIntent(Intent intent);

    // launch a fragment
    protected abstract void launchFragment(Class<? extends Fragment> clazz);

    /**
     * The wheel is allowed when no account is selected, or when the selected account is not
     * pending.
     */
    private boolean isWheelAllowed() {
        Account account = Control.getInstance().getSelectedAccount();
        return account == null || !account.isPending();
    }

    /**
     * True when the account registry returns fewer than two accounts for this query, including
     * when it returns none.
     */
    private boolean hasFewSecTypeFilters() {
        return AccountRegistry.getAccounts(2L).size() < 2;
    }
}
