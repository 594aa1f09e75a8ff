package atws.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import account2.Control;

import utils.Logger;

import atws.activity.base.BaseActivityDelegate;
import atws.shared.auth.token.TokenAuthDialog;
import atws.shared.gcm.GcmRegistrationService;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.util.ViewUtils;
import atws.uiutil.ActivityHelper;

import com.connection.auth2.AuthTokenList;
import com.connection.auth2.AuthType;
import com.connection.auth2.StringChallengeRequest;
import com.connection.auth2.TokenEntry;
import com.connection.connect.ConnectionAddress;
import com.connection.connect.ConnectionTarget;

import atws.shared.app.AppSession;

import login.LoginParams;
import login.LoginResult;
import login.ResponseSink;

/**
 * The app's instance: its client (the session the user logs in to), with the login controller the login screens
 * drive, and the answers the screens ask of the app (start page, the session's rights, links to open). TwsApp makes
 * it at the start.
 */
public class AppInstance extends TwsClient implements AppDelegate {

    /** The page the navigation menu opens after a login (setting; the watchlists when unset). */
    public static final String START_PAGE = "START_PAGE";

    private final LoginController m_loginController;
    private final AppState m_appState = new AppState();
    private final List<String> m_pendingAlerts = new ArrayList<String>();
    private final LoginState m_loginState = new LoginState();
    private final FullAccessLogin m_fullAccessLogin = new FullAccessLogin();
    private volatile Activity m_activity;
    private volatile String m_redirect;
    private volatile boolean m_connected;
    private volatile boolean m_firstRun = true;
    private volatile boolean m_autoLogin;
    private volatile boolean m_readOnlyAuth;
    private volatile boolean m_gcmRegistered;

    /** The app starts offline (no session): its login screen may show until a login completes. */
    public AppInstance() {
        m_loginController = new LoginController(this);
        TwsApp.instance().setOffline(true);
    }

    public static AppInstance getInstance() {
        return (AppInstance) TwsClient.getInstance();
    }

    public static AppInstance instance() {
        return getInstance();
    }

    public static AppInstance get() {
        return getInstance();
    }

    /**
     * The app's controller (AppController) is this instance.
     */
    public static AppInstance getController() {
        return getInstance();
    }

    public LoginController getLoginController() {
        return m_loginController;
    }

    @Override
    public LoginController getLoginSubscription() {
        return m_loginController;
    }

    public LoginController loginController() {
        return m_loginController;
    }

    public Activity getTopActivity() {
        return BaseActivityDelegate.getTopActivity();
    }

    // the login

    /**
     * Logs in with the user's answer at the target's address.
     */
    public void connectWith(LoginResult result, ConnectionTarget target) {
        m_connected = true;
        sendResponseTo(result, target);
    }

    /** A login at the target's address carries the client's feature ids and the session's read-only choice. */
    @Override
    public void sendResponseTo(ResponseSink sink, ConnectionTarget target) {
        Control.getInstance().setLoginChoices(buildFeatureIds(new Integer[0]), m_readOnlyAuth);
        super.sendResponseTo(sink, target);
    }

    public ConnectionAddress getConnectionAddress(ConnectionTarget target) {
        return createConnection(target);
    }

    public void restartLogin() {
        LoginResult last = m_loginController.getLoginResult();
        if (last != null) {
            connectWith(last, ConnectionTarget.PRIMARY);
        }
    }

    public void redirectTo(String hostPort) {
        setServer(hostPort);
        restartLogin();
    }

    public void setRedirect(String url) {
        m_redirect = url;
    }

    public String getRedirect() {
        return m_redirect;
    }

    public void setConnected(boolean connected) {
        m_connected = connected;
    }

    public void logout() {
        logoutAndDisconnect(false);
    }

    @Override
    public void logoutAndDisconnect(boolean autoLogout) {
        super.logoutAndDisconnect(autoLogout);
        TwsApp.instance().setOffline(true);
    }

    public void setSessionInfo(String sessionInfo) {
        Control.getInstance().setSessionInfo(sessionInfo);
    }

    public void onLoginComplete() {
        TwsApp.instance().setOffline(false);
        m_firstRun = false;
        m_autoLogin = false;
        setLoggedIn(true);
        startUserSession();
        onLoggedIn();
    }

    public void resetLoginState() {
        m_readOnlyAuth = false;
    }

    public void onLoginActivityCreated(Activity activity) {
        m_activity = activity;
    }

    public boolean isFirstRun() {
        return m_firstRun;
    }

    public boolean isFirstLogin() {
        return AppPersistentSettings.instance.getString("LAST_LOGIN") == null;
    }

    public boolean isAutoLogin() {
        return m_autoLogin;
    }

    public boolean isReadOnlyAuth() {
        return m_readOnlyAuth;
    }

    public boolean isRoutingEnabled() {
        return false;
    }

    public boolean requiresAuth() {
        return !isLoggedIn();
    }

    public boolean isInitialized() {
        return TwsPlatform.isInitialized();
    }

    public boolean isStarted() {
        return isLoggedIn();
    }

    public boolean isSessionOpen() {
        return Control.getInstance().isLoggedIn();
    }

    public String currentUserName() {
        return Control.getInstance().getSettingsKey();
    }

    public String getUserName() {
        return currentUserName();
    }

    /**
     * The credentials of the read-only login the session keeps (its login's parameters), empty when none.
     */
    public LoginParams readOnlyCredentials() {
        return new LoginParams(m_readOnlyAuth ? Control.getInstance().getLoginParams() : new java.util.HashMap<String, String>());
    }

    public FullAccessLogin fullAccessLogin() {
        return m_fullAccessLogin;
    }

    public LoginState getLoginState() {
        return m_loginState;
    }

    public AuthTokenList getAuthTokens() {
        return new AuthTokenList();
    }

    public AppInstance getAuthClient() {
        return this;
    }

    /**
     * A challenge answered read-only gets an empty answer.
     */
    public void sendChallenge(StringChallengeRequest challenge) {
        m_readOnlyAuth = true;
        challenge.respond("");
    }

    public void showAuthDialog(TokenAuthDialog dialog) {
        dialog.show();
    }

    public AppState getAppState() {
        return m_appState;
    }

    public AppState getStatusManager() {
        return m_appState;
    }

    // the session's rights

    public boolean isPnlEnabled() {
        return isSessionOpen();
    }

    public boolean isDailyPnlSupported() {
        return isPnlEnabled();
    }

    public boolean canSubscribe() {
        return isSessionOpen() && !isReadOnly();
    }

    public boolean canManageAccounts() {
        return isSessionOpen() && !isReadOnly();
    }

    /**
     * Alerts (and the authentication entry with them) are offered in an open session.
     */
    public boolean isAlertsEnabled() {
        return isSessionOpen();
    }

    /**
     * The upgrade the login named (its address, kept as the redirect); null when none.
     */
    public String getUpgradeUrl() {
        return getRedirect();
    }

    /**
     * The icon of the upgrade entry: the client's logo the login brought, when one came.
     */
    public Bitmap getUpgradeBitmap() {
        return getClientLogo();
    }

    public boolean isTradingAssistantEnabled() {
        return Control.getInstance().getFeatures().isAllowMobileTradingAssistant();
    }

    public boolean showsDataMode() {
        return false;
    }

    public boolean isPromotionEnabled() {
        return false;
    }

    public boolean allowsExtendedColumns() {
        return isSessionOpen();
    }

    public void checkMarketDataMode() {
    }

    public boolean isMarketDataModeSupported() {
        return false;
    }

    /**
     * The login leads to the probability lab (the start page is PDF): a session that may not use it ends there.
     */
    public boolean isPdfNotAllowed() {
        return isPdfStart();
    }

    public List<String> getPendingAlerts() {
        return m_pendingAlerts;
    }

    public Bitmap getCompanyLogo() {
        return getClientLogo();
    }

    public void setLogo(Bitmap logo) {
        setClientLogo(logo);
    }

    // the configuration screen's questions, under the names it calls

    /** The persisted tokens of the session. */
    public AppSession V() {
        return getPersistentTokens();
    }

    /** A demo session (no e-mail to set). */
    public boolean q() {
        return isDemo();
    }

    /** The user name may be saved. */
    public boolean r() {
        return !isDemo();
    }

    /** P&L may include open positions. */
    public boolean L() {
        return isPnlEnabled();
    }

    /** IB Key settings don't apply: a demo session. */
    public boolean au() {
        return isDemo();
    }

    // the start page after a login

    private String startPage() {
        return AppPersistentSettings.instance.getString(START_PAGE, "quotes");
    }

    public boolean isPortfolioStart() {
        return "portfolio".equals(startPage());
    }

    public boolean isQuotesStart() {
        return "quotes".equals(startPage());
    }

    public boolean isScannersStart() {
        return "scanners".equals(startPage());
    }

    public boolean isLinksStart() {
        return "links".equals(startPage());
    }

    public boolean isAlertsStart() {
        return "alerts".equals(startPage());
    }

    public boolean isPdfStart() {
        return "pdf".equals(startPage());
    }

    public boolean isRestoreStart() {
        return "restore".equals(startPage());
    }

    public boolean shouldOpenNavMenu() {
        return true;
    }

    // links

    public void openUrl(String url, boolean external) {
        Activity activity = getTopActivity();
        if (activity != null && Logger.isNotEmpty(url)) {
            ViewUtils.tryOpenUrl(activity, url);
        }
    }

    public void openLink(String url, boolean external) {
        openUrl(url, external);
    }

    public void openMarket(String packageName, boolean external) {
        openUrl("market://details?id=" + packageName, external);
    }

    public void openUpgrade() {
        openMarket(ActivityHelper.PACKAGE_NAME, false);
    }

    // AppDelegate: the screens' hold on the app

    @Override
    public AppDelegate registerGcm() {
        // the registration service asks for the token of the user's sender id, which it needs in its intent
        atws.shared.persistent.ActivityTracker tracker = atws.shared.persistent.UserPersistentStorage.getInstance();
        String senderId = tracker != null ? tracker.getGcmSenderId() : null;
        if (!m_gcmRegistered && AppPersistentSettings.instance.isPushEnabled() && Logger.isNotEmpty(senderId)) {
            m_gcmRegistered = true;
            getContext().startService(new Intent(getContext(), GcmRegistrationService.class).putExtra("senderId", senderId));
        }
        return this;
    }

    @Override
    public void clearAll() {
        m_gcmRegistered = false;
        m_pendingAlerts.clear();
    }

    @Override
    public AppState getState() {
        return m_appState;
    }

    @Override
    public void setActivity(Activity activity) {
        m_activity = activity;
        m_loginController.setActivity(activity);
    }

    @Override
    public void onActivityShown(Activity activity) {
        setActivity(activity);
    }

    @Override
    public AsyncMessageManager getDialogs() {
        return m_loginController.getMessageManager();
    }

    /**
     * What the second factor of the login asks for: the token type of the user's login.
     */
    public class LoginState {
        public boolean isSoftToken() {
            return getAuthType() == AuthType.SOFT_TOKEN;
        }

        public boolean isHardwareToken() {
            return getAuthType() == AuthType.HARD_TOKEN;
        }

        public AuthType getAuthType() {
            TokenEntry entry = getTokenManager().getEntry();
            return entry != null ? entry.getOwner() : AuthType.NONE;
        }
    }

    /**
     * Completes the switch of a read-only session to full access with the user's credentials.
     */
    public class FullAccessLogin {
        public void complete(ResponseSink response) {
            m_readOnlyAuth = false;
            sendResponse(response);
        }
    }
}
