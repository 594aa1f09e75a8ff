/*
 * Acts as a blank root screen that, on a fresh create, opens the screen chosen by the app's start
 * setting. When it is shown again while the activity registry is not collapsing, and this is not
 * the first show after that launch, it redirects to QuotesActivity. While the screen stays
 * visible, a trouble-report area with a log upload handler appears after one second. Pausing or
 * re-showing the screen cancels that pending display and hides the area. openInitialActivity is
 * public and static and works on any AppCompatActivity.
 */
package atws.activity.navmenu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import utils.Logger;

import atws.activity.alerts.AlertsListActivity;
import atws.activity.base.ActivityMarker;
import atws.activity.base.ActivityRegistry;
import atws.activity.base.BaseActivity;
import atws.activity.base.RootActivityProvider;
import atws.activity.links.LinksListActivity;
import atws.activity.menu.AppNavigationMenu;
import atws.activity.partitions.PartitionedPortfolioActivity;
import atws.activity.pdf.PdfActivity;
import atws.activity.portfolio.PortfolioActivity;
import atws.activity.quotes.QuotesActivity;
import atws.activity.scanners.ScannersListActivity;
import atws.app.AppInstance;
import atws.app.R;
import atws.shared.activity.base.ActivityListener;
import atws.shared.app.LogoutHelper;
import atws.shared.callback.LoginCallbacks;
import atws.shared.fyi.FyiIntents;
import atws.shared.prefs.LogUploadPreference;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;
import atws.uiutil.ActivityRef;

import account2.Control;
import account2.LogoutReason;

public class NavMenuBlankActivity extends BaseActivity implements ActivityMarker, RootActivityProvider, ActivityListener, LoginCallbacks {

    private Handler handler;

    private View troubleReportContainer;

    /**
     * Set on a fresh create once the initial screen has been started; it lets the next
     * isAllowedToShow skip the Quotes redirect exactly once.
     */
    private boolean initialLaunch;

    /**
     * Snapshot of ActivityRegistry.isCollapsing taken on the first show check. Null means there is
     * no snapshot, and isAllowedToShow then queries the registry live.
     */
    private Boolean savedDrawerState;

    @Override
    protected boolean checkAllowedToShow(boolean first) {
        if (first) {
            savedDrawerState = ActivityRegistry.getInstance().isCollapsing();
        }
        // Calls the base isAllowedToShow directly, which bypasses this class's override and its
        // redirect.
        return super.isAllowedToShow();
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        setContentView(R.layout.nav_menu_blank_activity);
        // Created on the UI thread during onCreateContent, so the runnables posted to it run on
        // that thread and may touch views.
        handler = new Handler();
        troubleReportContainer = findViewById(R.id.trouble_report_container);
        // Only a fresh create (no saved state) starts the initial screen; a restored instance is
        // handled by isAllowedToShow instead.
        if (savedInstanceState == null) {
            openInitialActivity(this);
            initialLaunch = true;
        }
    }

    @Override
    protected boolean isAllowedToShow() {
        // Redirects when the snapshot says not collapsing, or, with no snapshot, when the registry
        // is not collapsing now; the first show after a fresh launch is exempt. Example: a
        // restored instance with snapshot false opens QuotesActivity, while a fresh launch with
        // initialLaunch true does not.
        if (((savedDrawerState != null && savedDrawerState == false) || (savedDrawerState == null && !ActivityRegistry.getInstance().isCollapsing())) && !initialLaunch) {
            startActivity(new Intent(this, QuotesActivity.class));
            Logger.warning("restoring NavMenuBlankActivity when not collapsing - open QuotesActivity");
        }
        // Both values are one-shot: they are cleared so the next show decides from the live
        // registry and without the launch exemption.
        savedDrawerState = null;
        initialLaunch = false;
        return super.isAllowedToShow();
    }

    @Override
    protected void onShowDelegate() {
        super.onShowDelegate();
        // Cancels any earlier pending show first, so at most one delayed post is queued.
        getContractView();
        // show the trouble report area after a delay
        handler.postDelayed(showTroubleAreaRunnable, 1000L);
    }

    /**
     * Hides the trouble area and drops the pending post; removeCallbacks matches the same Runnable
     * instance that onShowDelegate posted.
     */
    private void getContractView() {
        // cancel the pending show and hide the trouble report area
        handler.removeCallbacks(showTroubleAreaRunnable);
        troubleReportContainer.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen cancels the pending show, so the area does not appear on a paused
        // screen.
        getContractView();
    }

    @Override
    protected boolean usesDynamicTheme() {
        return true;
    }

    public static void openInitialActivity(AppCompatActivity activity) {
        AppInstance instance = AppInstance.getInstance();
        // The start settings are checked in this order, and the first true one wins; a quotes
        // start goes through isStandardActivity.
        if (instance.isPortfolioStart()) openPortfolio(activity);
        else if (instance.isQuotesStart()) isStandardActivity(activity);
        else if (instance.isScannersStart()) openScanners(activity);
        else if (instance.isLinksStart()) openLinks(activity);
        else if (instance.isAlertsStart()) openAlerts(activity);
        else if (instance.isPdfStart()) openPdf(activity);
        else if (instance.isRestoreStart()) {
            // A pending FYI intent takes priority; the last tracked screen is restored only when
            // there is none.
            Intent fyiIntent = FyiIntents.getPendingIntent(activity);
            if (fyiIntent == null) {
                ActivityTracker activityTracker = UserPersistentStorage.getInstance();
                // Falls back to QuotesActivity both when there is no tracker and when the tracker
                // has no last activity.
                Class lastActivity = activityTracker == null ? QuotesActivity.class : activityTracker.getLastActivity();
                Logger.log("Restoring last activity:" + activityTracker + " " + lastActivity);
                fyiIntent = AppNavigationMenu.getLastActiveIntent(activity,  lastActivity == null ?  QuotesActivity.class : lastActivity);
            }
            // The portfolio intent gets the same extra; the other start paths do not set it.
            fyiIntent.putExtra("atws.check.feature.intro", true);
            activity.startActivity(fyiIntent);
        } else {
            // Reached when no start setting matches: the user is logged out with a regular reason
            // instead of being left on the blank screen.
            Logger.critical("Nav blank can not define initial activity. Login cancelled already! Logging out...");
            LogoutHelper.logout(LogoutReason.REGULAR);
        }
        // The tracker forgets the last screen after every branch, including the logout branch.
        ActivityTracker activityTracker = UserPersistentStorage.getInstance();
        if(activityTracker != null) {
            activityTracker.resetLastActivity();
        }
    }

    private static void isStandardActivity(Activity activity) {
        activity.startActivity(new Intent(activity, QuotesActivity.class));
    }

    private static void openScanners(Activity activity) {
        activity.startActivity(new Intent(activity, ScannersListActivity.class));
    }

    private static void openLinks(Activity activity) {
        Bundle extras = new Bundle();
        // Opens the links list with its type extra set to Research.
        extras.putString("atws.activity.links.linksType", "Research");
        activity.startActivity(ActivityHelper.createIntentWithBundle(activity, LinksListActivity.class, extras));
    }

    private static void openAlerts(Activity activity) {
        activity.startActivity(new Intent(activity, AlertsListActivity.class));
    }

    private static void openPdf(Activity activity) {
        activity.startActivity(new Intent(activity, PdfActivity.class));
    }

    private static void openPortfolio(Activity activity) {
        // Partitioned accounts get the partitioned portfolio screen.
        Class portfolioClass = Control.getInstance().getFeatures().isPartitioned() ? PartitionedPortfolioActivity.class : PortfolioActivity.class;
        Intent portfolioIntent = new Intent(activity, portfolioClass);
        portfolioIntent.putExtra("atws.check.feature.intro", true);
        activity.startActivity(portfolioIntent);
    }

    @Override
    public ActivityRef<NavMenuBlankActivity> getRoot() {
        // Returns a new reference on each call.
        return new ActivityRef<>(NavMenuBlankActivity.class);
    }

    /**
     * The public form with a single View parameter is what Android requires for an onClick handler
     * named in a layout.
     */
    public void onLogUpload(View v) {
        LogUploadPreference.upload(this, null, logUploadRunnable);
    }

    /**
     * Passed to LogUploadPreference.upload, which decides when it runs; it shows the log-sent
     * dialog.
     */
    private final Runnable logUploadRunnable = new Runnable() {
        @Override
        public void run() {
            ViewUtils.createLogSentDialog(NavMenuBlankActivity.this).show();
        }
    };

    /**
     * Kept in a field so that removeCallbacks can cancel the exact instance that was posted.
     */
    private Runnable showTroubleAreaRunnable = new Runnable() {
        @Override
        public void run() {
            troubleReportContainer.setVisibility(View.VISIBLE);
            Logger.warning("Trouble Aarea shown on NAV Blank !");
        }
    };
}
