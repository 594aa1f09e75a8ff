package atws.shared.services;

import android.graphics.Bitmap;

import atws.shared.app.AppConfig;
import atws.shared.app.AppSession;
import atws.shared.app.BulletinState;
import atws.shared.app.TaskRunner;

import atws.shared.auth.token.SessionTokens;
import atws.shared.auth.token.TokenManager;
import atws.shared.auth.token.TokenSession;

import auth.session.AuthSession;

import connection.ConnectionRequest;

import data.session.SessionData;

import diagnostics.log.DiagnosticsLog;

import fyi.FyiDispatcher;

import account2.MktDataAvailability;

import com.connection.auth2.AuthRequest;

import com.connection.connect.ConnectionAddress;
import com.connection.connect.ConnectionException;
import com.connection.connect.ConnectionTarget;

import login.ResponseSink;

import settings.SettingsStore;

import java.io.File;

import sso.SsoAction;

/**
 * Interface for application controller services.
 */
public interface AppController {

    /**
     * The app's controller; null until the app has set its services up.
     */
    static AppController instance() {
        return ServiceLocator.isInitialized() ? ServiceLocator.getAppController() : null;
    }

    /**
     * Runs the task on the app's worker thread, after the tasks posted before it.
     */
    default void post(Runnable task) {
        TaskRunner.getInstance().post(task);
    }

    /**
     * Reached through ServiceLocator.getAppController(), so every call fails until a provider has
     * been set there.
     */
    void onStart();

    void onStop();

    void onResume();

    ConnectionAddress getConnectionAddress();

    void clearCache();

    boolean isActive();

    boolean isMarketOpen();

    boolean hasAccount();

    boolean needsUpdate();

    boolean isSwitching();

    boolean isOffline();

    void setUserId(String userId);

    String getUserId();

    void setServer(String server);

    boolean isAllowed(String feature);

    boolean isConnected();

    boolean isBroker();

    boolean isReadOnly();

    boolean isPaper();

    boolean isDemo();

    DiagnosticsLog getDiagnosticsLog();

    boolean isAuthenticated();

    SettingsStore getSettingsStore();

    Bitmap getLogo();

    /**
     * Returns whether authentication succeeded for the given request.
     */
    boolean authenticate(AuthRequest authRequest);

    void sendResponseTo(ResponseSink sink, ConnectionTarget connectionTarget);

    void sendResponse(ResponseSink sink);

    /**
     * Two overloads exist; this one also takes an SsoAction, the other omits it.
     */
    void setFlag(String flag, boolean value, SsoAction sso);

    void setFlag(String flag, boolean value);

    void logEvent(String event, String details, long timestamp);

    /**
     * Callers pass work here instead of running it directly, leaving the thread choice to the
     * implementation.
     */
    void runOnUi(Runnable runnable);

    void saveFile(File file, String mimeType);

    void onConnectionError(ConnectionException exception);

    void handleSso(SsoAction sso);

    ConnectionAddress createConnection(ConnectionTarget target);

    TokenSession getTokenSession();

    AppSession getAppSession();

    AppConfig getAppConfig();

    boolean isSecure();

    boolean isTablet();

    void onAppPause();

    MktDataAvailability getMktDataAvailability();

    String getServerUrl();

    void resetSession();

    /**
     * The logged in user is a paid (not a demo or free) user.
     */
    boolean isPaidLogin();

    /**
     * The user may log in read-only, without the second factor.
     */
    boolean isReadOnlyAllowed();

    /**
     * The controller of the session: this one.
     */
    AppController getSessionController();

    /**
     * The data of the logged in session; null while none is.
     */
    SessionData getSessionData();

    /**
     * The device has a network connection.
     */
    boolean isOnline();

    // The logged in user's session, as the client (BaseClient) keeps it.

    AuthSession getCurrentUser();

    void updateUserName(String userName);

    boolean isSsoAllowed();

    boolean isGuestUser();

    boolean isDemoUser();

    /**
     * The user name of the production account a paper login belongs to.
     */
    String getProdUserName();

    boolean isLoggingIn();

    boolean isSessionLimited();

    boolean canUseAnonymously();

    /**
     * Applies the user's own configuration once logged in.
     */
    void onLoggedIn();

    boolean shouldPromptAccountSetup();

    boolean shouldShowApplicantPrompt();

    boolean shouldPromptUpgrade();

    ConnectionAddress getClientConfig();

    void sendRequest(ConnectionRequest request);

    AppSession getPersistentTokens();

    TokenManager getTokenManager();

    SessionTokens getTokenAuthenticator();

    boolean hasSettingsFlag();

    Bitmap getClientLogo();

    FyiDispatcher getFyiDispatcher();

    /**
     * The bulletins of the session.
     */
    BulletinState getBulletinState();

    /**
     * A session is logged in and ready for requests.
     */
    /**
     * The login in progress; none where the app has no login controller.
     */
    default atws.shared.app.LoginSubscription getLoginSubscription() {
        return null;
    }

    /**
     * The session kept for reuse (getAppSession).
     */
    default AppSession getSession() {
        return getAppSession();
    }

    default atws.shared.app.AccountRegistry getAccountManager() {
        return atws.shared.app.AccountRegistry.getInstance();
    }

    /**
     * Logs in with the credentials, to the target's server (sendResponseTo); credentials that ask to be kept are.
     */
    default void sendLogin(ResponseSink sink, ConnectionTarget target) {
        if (Boolean.TRUE.equals(sink.getSaveCredentials()) && sink.getCredentials() != null
                && atws.shared.persistent.PersistentStorage.getInstance() instanceof atws.shared.persistent.PersistentStorage) {
            ((atws.shared.persistent.PersistentStorage) atws.shared.persistent.PersistentStorage.getInstance()).saveCredentials(sink.getCredentials());
        }
        sendResponseTo(sink, target);
    }

    /**
     * The address of the target's server (createConnection).
     */
    default ConnectionAddress getConnection(ConnectionTarget target) {
        return createConnection(target);
    }

    /**
     * The newest bulletin of the session (its position is its id); null when none came.
     */
    default atws.shared.app.FyiBulletin getCurrentBulletin() {
        BulletinState bulletins = getBulletinState();
        java.util.List<String> messages = bulletins != null ? bulletins.getMessages() : null;
        return messages == null || messages.isEmpty() ? null
                : new atws.shared.app.FyiBulletin(String.valueOf(messages.size() - 1), messages.get(messages.size() - 1));
    }

    /**
     * Opens the address with the app that shows it, from the screen in front.
     */
    default void openUrl(String url, boolean external) {
        android.app.Activity activity = ServiceLocator.isInitialized() ? ServiceLocator.getActivity() : null;
        if (activity != null && url != null && !url.isEmpty()) {
            atws.shared.util.ViewUtils.tryOpenUrl(activity, url);
        }
    }

    /**
     * Trading is off for the session: it is read-only.
     */
    default boolean isTradingDisabled() {
        return isReadOnly();
    }

    /**
     * What the session's login brought (its reply's parameters); null before a login.
     */
    auth.session.LoginData getLoginData();

    default boolean isReady() {
        return isConnected() && isAuthenticated();
    }

    /**
     * Whether the app runs in its simplified mode (fewer choices on the screens); off unless the app says so.
     */
    default boolean isSimplifiedMode() {
        return false;
    }

    /**
     * Whether the app has finished its start (its services set up).
     */
    default boolean isInitialized() {
        return true;
    }

    /**
     * A user of a paid account: neither a demo nor a paper trading session.
     */
    default boolean isPaidUser() {
        return !isDemo() && !isPaper();
    }

    /**
     * The session allows closing all positions at once.
     */
    default boolean isCloseAllPositionsAllowed() {
        return account2.Control.getInstance().getReadOnlyState().isAllowed();
    }
}
