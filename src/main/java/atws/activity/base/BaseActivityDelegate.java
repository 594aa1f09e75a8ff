/*
 * Holds the per-activity logic that activities route their lifecycle, dialog creation and hot keys
 * through, reaching the activity, its PageType and mode flags via ActivityHost. onActivityCreate
 * records the activity as current, rebinds subscriptions to the host's PageType and shows the
 * pending alert or the startup dialogs. Resume, stop and finish keep the app instance and the
 * PageType pointed at the right activity, and finish clears the current activity. createDialog
 * tries the inherited factory and AppDialogs first, then builds the dialogs its switch knows by
 * numeric id; the market-halted dialog is built once per delegate and reused.
 */
package atws.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import utils.Logger;

import account2.Control;

import atws.activity.pageconfig.PageConfigDialog;
import atws.activity.navmenu.NavMenuBlankActivity;
import atws.activity.navmenu.NavMenuDrawer;
import atws.app.AppDelegate;
import atws.app.AppInstance;
import atws.app.R;
import atws.app.SubscriptionManager;
import atws.app.TwsPlatform;
import atws.shared.activity.alerts.AlertDialogs;
import atws.shared.activity.base.ContactUsTask;
import atws.shared.activity.base.PageType;
import atws.shared.activity.pageconfig.PageConfigProvider;
import atws.shared.activity.detail.DetailDialogs;
import atws.shared.activity.detail.DetailTradeDialogs;
import atws.shared.activity.login.AuthDialog;
import atws.shared.activity.login.AuthProvider;
import atws.shared.activity.login.LoginActLogic;
import atws.shared.app.AppDialogs;
import atws.shared.app.BaseClient;
import atws.shared.app.LoginSubscription;
import atws.shared.dialog.NoteDialog;
import atws.shared.callback.LoginCallbacks;
import atws.shared.fyi.FyiDialogs;
import atws.shared.resources.StringResources;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.services.AppController;
import atws.shared.services.DialogFactory;
import atws.shared.services.ServiceLocator;
import atws.shared.ui.component.VerticalEllipsisForConfig;
import atws.shared.util.ViewUtils;

import com.connection.auth2.AuthToken;
import com.connection.auth2.AuthTokenProcessor;
import com.connection.auth2.StringChallengeRequest;

import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class BaseActivityDelegate extends DialogFactory {

    /**
     * Everything the delegate needs from its owner: fragment mode decides whether other pages are
     * released or only hidden on create, and the login flag is passed to the page configuration
     * dialog.
     */
    public interface ActivityHost {

        Activity getActivity();

        PageType getSharedActivity();

        boolean isFragmentMode();

        boolean isLoginFlow();
    }

    /**
     * Null until one of the createNavMenu overloads runs; each later call replaces it.
     */
    private NavMenuDrawer navMenuDelegate;
    /**
     * Created together with the builder on the first request for id 36 and then kept;
     * refreshMarketHaltedDialog acts only once this is set.
     */
    private AlertDialog alertDialog;
    private MarketHaltedDialogBuilder marketHaltedDialogBuilder;
    /**
     * Handed to the wait dialog (id 3) and the paper-account disclaimer (id 93), which decide when
     * it runs. It clears the app instance's delegate state and resets the persistent tokens, the
     * token manager and the session tokens.
     */
    private final Runnable resetAppStateRunnable = new Runnable() {
        @Override
        public void run() {
            AppInstance ai = AppInstance.getInstance();
            ai.registerGcm().clearAll();
            ai.getPersistentTokens().reset();
            ai.getTokenManager().reset();
            ai.getSessionTokens().reset();
        }
    };
    /**
     * onActivityCreate skips the startup dialogs when the disclaimer is shown. This runnable,
     * handed to that dialog, lets them still appear for the host's activity.
     */
    private final Runnable postCreateRunnable = new Runnable() {
        @Override
        public void run() {
            showStartupDialogs(host.getActivity());
        }
    };
    private PageSettings pageSettings;
    private AppDelegate appInstance;
    private final ActivityHost host;


    /**
     * The screen on top: the current activity, cleared when it finishes.
     */
    public static Activity getTopActivity() {
        return getCurrentActivity();
    }

    public BaseActivityDelegate(ActivityHost _host) {
        host = _host;
        pageSettings = new PageSettings(host.getActivity());
        appInstance = AppInstance.getInstance().registerGcm();
    }

    public TwsPlatform getAppConfig() {
        return pageSettings.getPlatform();
    }

    public PageSettings getPageSettings() {
        return pageSettings;
    }

    public boolean isSessionActive() {
        return appInstance.getState().isActive();
    }

    public NavMenuDrawer getNavMenuDelegate() {
        return navMenuDelegate;
    }

    protected boolean supportsNavMenu() {
        return true;
    }

    public DrawerLayout createNavMenu(int containerId, AppCompatActivity activity) {
        navMenuDelegate = new NavMenuDrawer(containerId, activity);
        return navMenuDelegate.getDrawerLayout();
    }

    public DrawerLayout createNavMenu(View parentView, AppCompatActivity activity) {
        navMenuDelegate = new NavMenuDrawer(parentView, activity);
        return navMenuDelegate.getDrawerLayout();
    }

    public DrawerLayout createNavMenu(View parentView, AppCompatActivity activity, ViewGroup.LayoutParams layoutParams) {
        navMenuDelegate = new NavMenuDrawer(parentView, activity, layoutParams);
        return navMenuDelegate.getDrawerLayout();
    }

    public void onActivityCreate() {
        Activity activity = host.getActivity();
        // The activity is recorded as current first, so getTopActivity and the dialog code below
        // see it.
        setCurrentActivity(activity);
        setCurrentActivityClass(activity.getClass());

        if (supportsNavMenu()) {
            // Page settings are loaded only when the delegate supports a nav menu, while
            // onActivityFinish always unloads them.
            pageSettings.load();
        }

        if (appInstance != null) {
            // The app instance holds no activity during creation; onActivityResume sets it again.
            appInstance.setActivity(null);
        }
        final PageType sharedActivity = host.getSharedActivity();
        // Bindings are dropped before other pages are released or hidden, and the new activity is
        // attached only afterwards, so it does not count as another page's activity.
        SubscriptionManager.unbindAll(sharedActivity);
        // Immediately release previous activity instance.
        // If activity runs in Fragment we should keep a reference
        if (!host.isFragmentMode()) {
            SubscriptionManager.releaseInactiveExcept(sharedActivity, false);
        } else {
            SubscriptionManager.hideAllExcept(sharedActivity);
        }
        sharedActivity.attachActivity(activity);

        if (appInstance != null) {
            appInstance.onActivityShown(activity);
        }

        sharedActivity.setActive(true);
        // A NavMenuBlankActivity does not trigger an app state refresh.
        boolean refreshNavMenu = !(activity instanceof NavMenuBlankActivity);
        if (refreshNavMenu) {
            appInstance.getState().refreshState();
        }
        // The account-setup disclaimer takes precedence; when it is shown, the startup dialogs
        // wait for postCreateRunnable.
        if (!showPendingAlert(activity)) {
            showStartupDialogs(activity);
        }
        VerticalEllipsisForConfig.setup(activity.getWindow().getDecorView(), hasConfigurableItems(activity));
        ActivityTracker.registerActivity(activity);
        if (navMenuDelegate != null) {
            navMenuDelegate.updateHeader();
        }
        // Pending requests attach to the activity here and detach in onActivityFinish.
        Control.getInstance().getPendingRequests().attach(activity);
    }

    public void onActivityStart() {
        if (navMenuDelegate != null) {
            navMenuDelegate.toggleDrawer();
        }
    }

    public void onActivityResume() {
        Activity activity = host.getActivity();
        if (appInstance != null) {
            appInstance.setActivity(activity);
        }
        final PageType sharedActivity = host.getSharedActivity();
        sharedActivity.setActive(true);
        sharedActivity.attachActivity(activity);
    }

    public void onActivityStop() {
        PageType sharedActivity = host.getSharedActivity();
        Activity activity = host.getActivity();
        // On stop, the app instance keeps this activity only if it is still on top, so a newer
        // activity that has already become current is not overwritten.
        if (appInstance != null && getTopActivity() == activity) {
            appInstance.setActivity(activity);
        }
        // The activity is re-attached first, so the PageType holds it when release is called with
        // it.
        sharedActivity.attachActivity(activity);
        sharedActivity.release(activity);
    }

    public void onActivityFinish() {
        Control.getInstance().getPendingRequests().detach(host.getActivity());
        // Clearing the current activity makes getTopActivity return null until another activity is
        // created.
        setCurrentActivity(null);
        pageSettings.unload();
    }

    public Dialog createDialog(int id) {
        // Passes no bundle, so this form fits ids whose dialogs read no arguments; id 99, for
        // example, reads a string from the bundle.
        return createDialog(id, (Bundle) null);
    }

    public Dialog createDialog(int id, Bundle bundle) {
        final Activity activity = host.getActivity();
        // Lookup order: the inherited factory first, then AppDialogs, then the ids below. The
        // first non-null dialog wins.
        final Dialog dialog = createDialog(id, activity);
        if (dialog != null) {
            return dialog;
        }

        Dialog dlg = AppDialogs.instance.createDialog(id, activity);
        if (dlg != null) {
            return dlg;
        }
        switch (id) {
            case 36: {
                // The builder and dialog are made only once. Each later call for id 36 just
                // rewrites the message from the current pending alerts onto the same dialog.
                if (marketHaltedDialogBuilder == null && alertDialog == null) {
                    marketHaltedDialogBuilder = new MarketHaltedDialogBuilder(activity);
                    alertDialog = marketHaltedDialogBuilder.create();
                }
                marketHaltedDialogBuilder.showHaltedMessage(AppInstance.getInstance().getPendingAlerts());
                dlg = alertDialog;
                break;
            }
            case 39: {
                dlg = appInstance.getDialogs().createDialog();
                break;
            }
            case 3: {
                // The wait dialog's note is set at once; prepareDialog sets it again on every
                // show.
                dlg = ViewUtils.createWaitDialog(activity, resetAppStateRunnable);
                updateDialogNote(id, dlg);
                break;
            }
            case 82:
                // hasConfigurableItems guarantees the activity is a PageConfigProvider with at
                // least one context, which the cast below needs.
                if (hasConfigurableItems(activity)) {
                    PageConfigDialog d = new PageConfigDialog(activity, (PageConfigProvider) activity, host.isLoginFlow());
                    d.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            // Removing the dialog when it is dismissed makes the next
                            // showDialog(82) build it fresh from the current items.
                            activity.removeDialog(82);
                        }
                    });
                    dlg = d;
                } else {
                    Logger.error(String.format("Failed to create Page Configuration Menu since %s doesn't support it or nothing to configure", activity));
                    dlg = null;
                }
                break;
            case 98:
                dlg = ViewUtils.createTextDialog(host.getActivity(), ViewUtils.getDialogTitle(host.getActivity()));
                break;
            case 99:
                dlg = FyiDialogs.create(activity, bundle.getString("extended_html"));
                break;
            case 105:
                dlg = AlertDialogs.createNavMenuHintDialog(activity);
                break;
            case 101:
                dlg = AlertDialogs.createCompleteApplicationDialog(activity);
                break;
            case 93:
                dlg = AlertDialogs.createPaperAccountDisclaimerDialog(activity, resetAppStateRunnable, postCreateRunnable);
                break;
            case 122:
                dlg = DetailDialogs.create(activity, bundle);
                break;
            case 123:
                dlg = DetailTradeDialogs.create(activity, bundle);
                break;
            case 126:
                dlg = new AuthDialog(new AuthDialog.Callbacks() {
                    @Override
                    public void onReadOnlyLogin() {
                        // Both token callbacks stop early and only log an error once the
                        // connection is gone.
                        if (!Control.getInstance().isConnected()) {
                            Logger.error("LoginActLogic.onReadOnlyLogin failed: already disconnected");
                            return;
                        }
                        LoginSubscription loginSubscription = ServiceLocator.getAppController().getLoginSubscription();
                        if (loginSubscription != null) {
                            Control.getInstance().getDispatchConnection().getDispatcher().flush();
                            loginSubscription.onReadOnlyLogin();
                        } else {
                            Logger.error("LoginActLogic.onReadOnlyLogin failed: loginSubscription is missing");
                        }
                    }

                    @Override
                    public void onSecureMode() {
                        BaseClient.getInstance().setSecureMode(true);
                    }

                    @Override
                    public void onTokenSelected(AuthToken token) {
                        if (!Control.getInstance().isConnected()) {
                            Logger.error(String.format("LoginActLogic.authTokenSelected '%s' failed: already disconnected", token));
                            return;
                        }
                        LoginSubscription loginSubscription = ServiceLocator.getAppController().getLoginSubscription();
                        AuthProvider provider = loginSubscription != null ? loginSubscription.getAuthProvider() : null;
                        StringChallengeRequest processor = provider != null ? provider.getProcessor() : null;
                        // Only an AuthTokenProcessor can take a token choice. On success the token
                        // is saved under the current user's name in the stored map, replacing any
                        // earlier choice.
                        if (processor instanceof AuthTokenProcessor) {
                            ((AuthTokenProcessor) processor).selectToken(token);
                            Control.getInstance().getDispatchConnection().getDispatcher().flush();
                            Map<String, AuthToken> map = LoginActLogic.loadUserTokens();
                            map.put(AppInstance.getInstance().getCurrentUser().getAccount().getUserName(), token);
                            LoginActLogic.saveUserTokens(map);
                        } else {
                            Logger.error(String.format("LoginActLogic.authTokenSelected '%s' failed: wrong processor type %s",
                                    token, processor != null ? processor.getClass().getName() : "null"));
                        }
                    }

                    @Override
                    public Context getContext() {
                        return host.getActivity();
                    }
                }, bundle);
                break;
            case 135:
                dlg = ContactUsTask.createDialog(activity, bundle);
                break;
            default:
                // An unknown id returns null, so the caller can fall back to its own dialog
                // handling.
                dlg = null;
                break;
        }
        return dlg;
    }

    /**
     * True only for a PageConfigProvider whose contexts list is non-null and non-empty.
     */
    protected static boolean hasConfigurableItems(Activity activity) {
        boolean result = false;
        if (activity instanceof PageConfigProvider) {
            List configurableItems = ((PageConfigProvider) activity).getContexts();
            if (configurableItems != null && !configurableItems.isEmpty()) {
                result = true;
            }
        }
        return result;
    }

    public void prepareDialog(int id, Dialog dialog, Bundle args) {
        updateDialogNote(id, dialog);
        // Dialog 96 gets the extra style only while the portfolio cache is enabled.
        if (id == 96 && Control.getInstance().getPortfolioCache().isEnabled()) {
            ViewUtils.applyDialogStyle(dialog);
        }
    }

    /**
     * Acts only on a NoteDialog for id 3. The note appears when persistent tokens exist and SSO is
     * allowed; otherwise it is set to null, so a reused dialog keeps no stale note.
     */
    private static void updateDialogNote(int id, Dialog dialog) {
        if (id == 3 && dialog instanceof NoteDialog) {
            NoteDialog waitDialog = (NoteDialog) dialog;
            final AppInstance ai = AppInstance.getInstance();
            boolean ssoAllowed = ai.getPersistentTokens().hasTokens() && ai.isSsoAllowed();
            waitDialog.setNote(ssoAllowed ? StringResources.getString(R.string.NOTE_READ_ONLY_ACCESS_IS_ENABLED) : null);
        }
    }

    /**
     * One exception sets the shared ViewUtils.hotKeysFailed flag. After that, hot keys are no
     * longer dispatched, and nothing here resets the flag.
     */
    public void dispatchHotKey(int keyCode, KeyEvent event) {
        // getUnicodeChar returns 0 for keys that produce no character, so such keys are dispatched
        // as the char 0.
        int c = event.getUnicodeChar();
        if (!ViewUtils.hotKeysFailed) {
            try {
                HotKeyManager.getInstance().dispatch((char) c, host.getActivity());
            } catch (Exception e) {
                ViewUtils.hotKeysFailed = true;
                Logger.error("PrivateHotKeyManager access error: " + e, e);
            }
        }
    }


    /**
     * Re-runs the id 36 branch to rewrite the message on the existing dialog; it does nothing
     * before that dialog first exists.
     */
    public void refreshMarketHaltedDialog() {
        if (alertDialog != null) {
            createDialog(36);
        }
    }


    /**
     * Builder for the market-halted dialog. It remembers which symbols the current message shows,
     * so pressing OK clears only those.
     */
    private class MarketHaltedDialogBuilder extends AlertDialog.Builder {
        /**
         * Cached so create always returns the same dialog instance.
         */
        private AlertDialog createdDialog;

        /**
         * OK removes the symbols already shown from the pending alerts. For example, if the dialog
         * showed AAA,BBB and CCC arrived while it was open, OK leaves CCC and shows the dialog
         * again listing only CCC.
         */
        DialogInterface.OnClickListener positiveClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                List<String> alerts = AppInstance.getInstance().getPendingAlerts();
                alerts.removeAll(addedSymbols);
                addedSymbols.clear();
                if (!alerts.isEmpty()) {
                    showHaltedMessage(alerts);
                    getCurrentActivity().showDialog(36);
                }
            }
        };

        private final HashSet<String> addedSymbols = new HashSet<>();

        protected MarketHaltedDialogBuilder(Context context) {
            super(context);
            setPositiveButton(R.string.OK, positiveClickListener);
        }

        @Override
        public AlertDialog create() {
            if (createdDialog == null) {
                createdDialog = super.create();
            }
            return createdDialog;
        }

        private void showHaltedMessage(List<String> alerts) {
            addedSymbols.addAll(alerts);
            StringBuilder sb = new StringBuilder();
            for (String symbol : alerts) {
                // Joins the symbols with commas and no spaces: [AAA, BBB] becomes "AAA,BBB".
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(symbol);
            }
            AlertDialog dialog = create();
            dialog.setMessage(StringResources.getString(R.string.MARKET_DATA_HAS_BEEN_HALTED, new Object[]{sb.toString()}));
        }
    }

    public boolean showPendingAlert(Activity activity) {
        // Before the ServiceLocator is initialized there is no controller, so nothing is shown and
        // false is returned.
        AppController ctrl = ServiceLocator.isInitialized() ? ServiceLocator.getAppController() : null;
        boolean shown = false;
        // Login activities and NavMenuBlankActivity never get the disclaimer, even when account
        // setup is due.
        if (ctrl != null && ctrl.shouldPromptAccountSetup() && !(activity instanceof LoginCallbacks) && !(activity instanceof NavMenuBlankActivity)) {
            activity.showDialog(93);
            shown = true;
        }
        return shown;
    }

    public void showStartupDialogs(Activity activity) {
        if (activity != null) {
            boolean isNavMenu = !(activity instanceof NavMenuBlankActivity);
            AppController ctrl = ServiceLocator.isInitialized() ? ServiceLocator.getAppController() : null;
            // Priority order: the applicant prompt (101, not on NavMenuBlankActivity), then the
            // pending-account dialog (107), otherwise the start intent is handled. At most one of
            // the three happens per call.
            if (ctrl != null && ctrl.shouldShowApplicantPrompt() && isNavMenu) {
                activity.showDialog(101);
            } else if (AlertDialogs.shouldShowPendingAccount(activity)) {
                // The flag is saved before dialog 107 is shown.
                AppPersistentSettings.instance.setPendingAccountShown(true);
                activity.showDialog(107);
            } else {
                AppDialogs.instance.handleStartIntent(activity, activity.getIntent());
            }
        }
    }
}
