/*
 * Builds the app's navigation drawer menu and starts the screens its entries point to. A click on
 * an allowed entry closes the drawer and, when the activity is a DeferredActionHost, defers the
 * base handling to it. Launching an Intent is checked against the current activity and normally
 * goes through NavMenuBlankActivity, whose callback starts the target. Static helpers also handle
 * the back key against the drawer and the navigation lock, and rebuild a throwaway menu to find
 * the Intent of the last active screen.
 */
package atws.activity.menu;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;

import account2.Control;

import utils.Logger;
import utils.MessageBuilder;

import atws.activity.base.BaseActivityDelegate;
import atws.activity.base.ActivityMarker;
import atws.activity.base.ActivityRegistry;
import atws.activity.base.MultiFragmentActivity;
import atws.activity.base.NavigationLockable;
import atws.activity.liveorders.LiveOrdersActivity;
import atws.activity.navmenu.NavMenuBlankActivity;
import atws.activity.navmenu.NavMenuDrawer;
import atws.activity.partitions.PartitionedPortfolioActivity;
import atws.activity.portfolio.PortfolioActivity;
import atws.activity.quotes.QuotesActivity;
import atws.activity.selectcontract.QueryContractActivity;
import atws.app.R;
import atws.shared.activity.base.CollapsibleActivity;
import atws.shared.activity.base.NavMenuCallback;
import atws.shared.persistent.AppPersistentSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppNavigationMenu extends NavigationMenuBuilder {

    private final AppCompatActivity activity;
    private final NavMenuDrawer drawer;

    public AppNavigationMenu(NavMenuDrawer drawer, AppCompatActivity activity, NavigationView navView) {
        super(activity, navView);
        this.activity = activity;
        this.drawer = drawer;
    }

    @Override
    protected void handleMenuItemClick(final MenuItem item) {
        // Entries are keyed by the menu item's id; an entry that is not allowed skips the drawer
        // handling and goes straight to the base class.
        final MenuEntry menuEntry = getMenuEntries().get(item.getItemId());
        if (menuEntry.getType().isAllowed()) {
            drawer.getDrawerLayout().setSaveEnabled(false);
            drawer.closeDrawer();
            if (activity instanceof DeferredActionHost) {
                ((DeferredActionHost) activity).runDeferred(new Runnable() {
                    @Override
                    public void run() {
                        AppNavigationMenu.super.handleMenuItemClick(item);
                    }
                });
                return;
            }
        }
        super.handleMenuItemClick(item);
    }

    @Override
    public void launchIntent(Intent intent) {
        // When isNavigationAllowed is false for the current activity, the click is only logged as
        // already opened. Otherwise navigation starts.
        if (!isNavigationAllowed(BaseActivityDelegate.getCurrentActivity(), intent)) {
            Logger.log(MessageBuilder.concat((Object) intent.getComponent().getClassName(), (Object) " click ignored due to already opened"), true);
        } else {
            Logger.log("Nav Menu " + MessageBuilder.concat((Object) intent.getComponent().getClassName(), (Object) " clicked") + " " + intent, true);
            startNavigation(activity, intent);
        }
    }

    @Override
    protected void launchFragment(Class<? extends Fragment> cls) {
        MultiFragmentActivity.startFragment(activity, cls);
    }

    public static void startNavigation(final Activity activity, final Intent intent) {
        // Any value of the no_collapse extra starts the target directly. Otherwise
        // NavMenuBlankActivity is opened first, and its callback starts the target only if the
        // result was not cancelled and the activity is non-null, with navigation checked again
        // through canNavigate.
        if (intent.getStringExtra("no_collapse") != null) {
            activity.startActivity(intent);
        } else {
            NavMenuCallback callback = new NavMenuCallback() {
                @Override
                public void onNavMenuResult(Activity activity, boolean resultCancel) {
                    if (!resultCancel && activity != null) {
                        activity.startActivity(intent);
                    }
                }

                @Override
                public boolean canNavigate(Activity currentActivity) {
                    return isNavigationAllowed(currentActivity, intent);
                }
            };

            ActivityRegistry.getInstance().openThrough(activity, NavMenuBlankActivity.class, callback);
        }
    }

    private static boolean isNavigationAllowed(Activity currentActivity, Intent intent) {
        // Three checks must all hold: ActivityRegistry allows the target class, the current screen
        // is not an unlocked LiveOrdersActivity, and a current QueryContractActivity is not being
        // left for a target whose wheel flag differs. Example: if the current screen was started
        // with any WHEEL_EXTRA value and the target's extra is not the string WHEEL_EXTRA, true
        // XOR false is true, so navigation is refused. If both have it, true XOR true is false, so
        // navigation is allowed.
        return ActivityRegistry.isAllowed(currentActivity, intent.getComponent().getClassName()) &&
                !(currentActivity instanceof LiveOrdersActivity && !((LiveOrdersActivity) currentActivity).isLocked()) &&
                !(currentActivity instanceof QueryContractActivity // the wheel and the plain contract query differ
                        && (currentActivity.getIntent().getExtras().getString("WHEEL_EXTRA") != null ^
                        "WHEEL_EXTRA".equals(intent.getExtras().getString("WHEEL_EXTRA"))));
    }

    /**
     * A screen's menu key (the trading assistant's): the drawer opens or closes, with the screen's item (index) in it.
     */
    public static void openItem(int index, Activity activity, NavMenuDrawer drawer) {
        // With a null drawer the call does nothing.
        if (drawer != null) {
            drawer.toggleDrawer();
        }
    }

    /**
     * Returns whether the key was consumed. A visible left drawer is closed and true is returned.
     * Back on a locked screen toggles the drawer and returns true, even with no drawer, when the
     * screen is collapsible (the default for screens that are not a CollapsibleActivity) and
     * collapse is enabled in settings. Otherwise dialog 98 is shown and false is returned.
     * Anything else returns false.
     */
    public static boolean handleBackPressed(int keyCode, Activity activityCurrent, NavMenuDrawer drawer) {
        boolean res = true;
        if (drawer != null && drawer.getDrawerLayout().isDrawerVisible(Gravity.LEFT)) {
            drawer.getDrawerLayout().closeDrawer(Gravity.LEFT);
        } else if (keyCode == KeyEvent.KEYCODE_BACK && isNavigationLocked(activityCurrent)) {
            boolean collapsable = activityCurrent instanceof CollapsibleActivity ?
                    ((CollapsibleActivity) activityCurrent).isCollapsible() :
                    true;
            if (collapsable && AppPersistentSettings.instance.isCollapseEnabled()) {
                if (drawer != null) {
                    drawer.toggleDrawer();
                }
            } else {
                activityCurrent.showDialog(98);
                res = false;
            }
        } else {
            res = false;
        }
        return res;
    }

    public static boolean isNavigationLocked(Object activity) {
        // A screen that is not an ActivityMarker is never locked; an ActivityMarker that is not
        // NavigationLockable always is; a NavigationLockable answers with isLocked.
        return activity instanceof ActivityMarker ?
                activity instanceof NavigationLockable ? ((NavigationLockable) activity).isLocked() : true :
                false;
    }

    public static Intent getLastActiveIntent(AppCompatActivity activity, Class className) {
        Intent result;
        String activityClassName = className.getName();
        // The layout is inflated only to get a temporary menu, built with no drawer, whose entries
        // can be scanned; it is never attached or clicked here.
        DrawerLayout drawerLayout = (DrawerLayout) activity.getLayoutInflater().inflate(R.layout.drawer_layout, null);
        NavigationView navigationView = (NavigationView) drawerLayout.findViewById(R.id.nav_menu_nav_view);
        AppNavigationMenu navigationMenu = new AppNavigationMenu(null, activity, navigationView);

        List<Intent> suitable = new ArrayList<>();
        HashMap<Integer, MenuEntry> entryMapping = navigationMenu.getMenuEntries();
        for (Integer key : entryMapping.keySet()) {
            final MenuEntry menuEntry = entryMapping.get(key);
            if (menuEntry.getType().isAllowed()) {
                Intent entryIntent = menuEntry.getIntent();
                if (entryIntent != null && entryIntent.getComponent() != null
                        && Logger.matches(entryIntent.getComponent().getClassName(), activityClassName)) {
                    suitable.add(entryIntent);
                }
            }
        }
        // Exactly one matching allowed entry is returned as is; none or several fall back. For a
        // portfolio class, partitioned or plain, the partitioned screen is returned when
        // getSessionLimit is true and the plain one otherwise. Any other class logs an error and
        // gets the quotes screen.
        if (suitable.size() == 0 || suitable.size() > 1) {
            String partitioned = PartitionedPortfolioActivity.class.getName();
            String portfolio = PortfolioActivity.class.getName();
            boolean fca = Control.getInstance().getReadOnlyState().getSessionLimit();
            if (Logger.matches(activityClassName, partitioned) || Logger.matches(activityClassName, portfolio)) {
                if (fca) {
                    result = new Intent(activity, PartitionedPortfolioActivity.class);
                } else {
                    result = new Intent(activity, PortfolioActivity.class);
                }
            } else {
                Logger.error("Problem with location of last active activity! Returning quotes. Found items: " + suitable);
                result = new Intent(activity, QuotesActivity.class);
            }
        } else {
            result = suitable.get(0);
        }
        Logger.log("Last activity intent: " + result, true);
        return result;
    }
}
