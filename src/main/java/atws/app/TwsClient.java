package atws.app;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import ap.HttpRequestTask;

import atws.activity.links.WebViewActivity;

import atws.shared.app.AppConfig;
import atws.shared.app.AppSession;
import atws.shared.app.AppUtils;
import atws.shared.app.BaseClient;
import atws.shared.app.LoginListener;
import atws.shared.app.UiThread;
import atws.shared.auth.token.SessionTokens;
import atws.shared.auth.token.TokenSession;
import atws.shared.callback.LoginCallbackHolder;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.UserPersistentStorage;
import atws.shared.services.AppController;

import account2.MktDataAvailability;

import auth.session.AuthSession;

import com.connection.auth2.AuthRequest;
import com.connection.connect.Connection;
import com.connection.connect.ConnectionAddress;
import com.connection.connect.ConnectionException;
import com.connection.connect.ConnectionTarget;

import connection.ConnectionManager;
import connection.ConnectionRequest;

import data.session.SessionData;

import diagnostics.log.DiagnosticsLog;

import fyi.FyiDispatcher;

import login.LoginData;
import login.ResponseSink;

import settings.SettingsStore;
import settings.intro.BaseIntroManager;

import sso.SsoAction;

import utils.Logger;

import java.io.File;

/**
 * The app's client (its BaseClient): it logs the user in to the trading server with the credentials a login screen
 * hands it (sendResponse), keeps the session, and answers the screens' questions about it from the session
 * (Control) and the app's state.
 */
public class TwsClient extends BaseClient {

    private volatile ResponseSink m_credentials;
    private volatile String m_userId;
    private volatile boolean m_paused;

    private final SettingsStore m_settingsStore = new SettingsStore() {
        @Override
        public BaseIntroManager getFyiStore() {
            FyiDispatcher dispatcher = getFyiDispatcher();
            return dispatcher != null ? dispatcher.getIntroStore() : null;
        }
    };

    @Override
    protected Context getContext() {
        return AppUtils.getContext();
    }

    /**
     * A relogin drops the connection and hands over to the login, which ends the pending login (its progress) so that
     * the user logs in again; otherwise the user is logged out. A denied authentication forgets the tokens.
     */
    @Override
    public void updateLoginState(boolean reloginNeeded, boolean authDenied) {
        if (authDenied) {
            clearTokens();
        }
        if (reloginNeeded) {
            setLoggedIn(false);
            getSettings().logoutAndDisconnect(false);
            LoginListener listener = LoginCallbackHolder.getListener();
            if (listener != null) {
                listener.onReconnect();
            }
        } else {
            logoutAndDisconnect(false);
        }
    }

    @Override
    public boolean isSsoAllowed() {
        return isUsableSession(getCurrentUser());
    }

    @Override
    public boolean isGuestUser() {
        return isSpecialSession(getCurrentUser());
    }

    @Override
    public boolean isDemoUser() {
        return isDemoSession(getCurrentUser());
    }

    @Override
    public ConnectionAddress getClientConfig() {
        return createConnection(ConnectionTarget.PRIMARY);
    }

    @Override
    public ConnectionAddress createConnection(ConnectionTarget target) {
        return ConnectionManager.getConfig().createAddress(target, null, false);
    }

    @Override
    public ConnectionAddress getConnectionAddress() {
        return getClientConfig();
    }

    @Override
    public String getServerUrl() {
        ConnectionAddress address = getClientConfig();
        return address != null ? address.toAddressString() : null;
    }

    @Override
    public void setServer(String server) {
        System.setProperty(ConnectionAddress.SETTING, server);
    }

    /**
     * Logs in with the credentials at the target's address.
     */
    @Override
    public void sendResponseTo(ResponseSink sink, ConnectionTarget connectionTarget) {
        m_credentials = sink;
        getSettings().connect(createConnection(connectionTarget), sink);
    }

    /**
     * A login completed: the user's session (the credentials it logged in with) and the user's own storage.
     */
    protected void startUserSession() {
        ResponseSink credentials = m_credentials;
        if (credentials != null) {
            UserPersistentStorage.init(credentials.getUser(), AppUtils.getContext());
            setAuthSession(new AuthSession(new LoginData(credentials.getUser(), credentials.getPassword(), null, credentials.getUser()), 0, 0, null, null, null), true);
        }
    }

    @Override
    public void sendResponse(ResponseSink sink) {
        sendResponseTo(sink, ConnectionTarget.PRIMARY);
    }

    /**
     * RESTORE logs the dropped session in again with its credentials.
     */
    @Override
    public void sendRequest(ConnectionRequest request) {
        Logger.log("TwsClient.sendRequest " + request, true);
        if ("RESTORE".equals(request.getAction()) && m_credentials != null) {
            sendResponseTo(m_credentials, request.getTarget() != null ? request.getTarget() : ConnectionTarget.PRIMARY);
        }
    }

    @Override
    public SessionData getSessionData() {
        ResponseSink credentials = m_credentials;
        return credentials != null ? new SessionData(credentials) : null;
    }

    @Override
    public boolean isLoggingIn() {
        Connection connection = getSettings().getDispatchConnection();
        return connection != null && connection.isConnected() && !getSettings().isLoggedIn();
    }

    @Override
    public boolean isConnected() {
        Connection connection = getSettings().getDispatchConnection();
        return connection != null && connection.isConnected();
    }

    @Override
    public boolean isAuthenticated() {
        return getCurrentUser() != null && getSettings().isLoggedIn();
    }

    @Override
    public boolean authenticate(AuthRequest authRequest) {
        return getCurrentUser() != null && getCurrentUser().authorize(collectAuthTokens());
    }

    @Override
    public void onConnectionError(ConnectionException exception) {
        Logger.error("TwsClient: connection error " + exception);
        setLoggedIn(false);
    }

    @Override
    public String getProdUserName() {
        return getCurrentUser() != null ? getCurrentUser().getLoginData().getUserName() : null;
    }

    @Override
    public SessionTokens getTokenAuthenticator() {
        return getSessionTokens();
    }

    @Override
    public AppSession getAppSession() {
        return getPersistentTokens();
    }

    @Override
    public SettingsStore getSettingsStore() {
        return m_settingsStore;
    }

    @Override
    public Bitmap getLogo() {
        return getClientLogo();
    }

    @Override
    public void onStart() {
        m_paused = false;
    }

    @Override
    public void onResume() {
        m_paused = false;
    }

    @Override
    public void onStop() {
        m_paused = true;
    }

    @Override
    public void onAppPause() {
        m_paused = true;
    }

    /**
     * The app shows a screen.
     */
    @Override
    public boolean isActive() {
        return !m_paused;
    }

    @Override
    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    @Override
    public boolean isOffline() {
        return !isOnline();
    }

    @Override
    public void clearCache() {
        clearCredentialsCache();
    }

    @Override
    public void resetSession() {
        clearTokens();
    }

    @Override
    public boolean isPaidLogin() {
        return isSsoAllowed() && !isPaper();
    }

    @Override
    public AppController getSessionController() {
        return this;
    }

    @Override
    public boolean hasAccount() {
        return getSettings().getPortfolioCache().isLoaded();
    }

    @Override
    public boolean isReadOnly() {
        return getSettings().getReadOnlyState().isReadOnlyAccess();
    }

    @Override
    public boolean isPaper() {
        return getSettings().isPaperTrading();
    }

    @Override
    public boolean isDemo() {
        return isDemoUser();
    }

    @Override
    public boolean isSecure() {
        return getSettings().isSecureMode();
    }

    /**
     * A feature is open to a logged in session.
     */
    @Override
    public boolean isAllowed(String feature) {
        return getSettings().isLoggedIn();
    }

    @Override
    public boolean isTablet() {
        return (getContext().getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * An update is due when the login named an upgrade; the client switches no account and sees no market state here.
     */
    @Override
    public boolean needsUpdate() {
        auth.session.LoginData data = getLoginData();
        return data != null && data.getParams() != null && Logger.isNotEmpty(data.getParams().getUpgradeType());
    }

    @Override
    public boolean isSwitching() {
        return false;
    }

    @Override
    public boolean isBroker() {
        return getSettings().isBrokerSession();
    }

    @Override
    public boolean isMarketOpen() {
        return false;
    }

    @Override
    public MktDataAvailability getMktDataAvailability() {
        return MktDataAvailability.NONE;
    }

    @Override
    public void setUserId(String userId) {
        m_userId = userId;
    }

    @Override
    public String getUserId() {
        return m_userId;
    }

    @Override
    public void setFlag(String flag, boolean value, SsoAction sso) {
        setFlag(flag, value);
    }

    @Override
    public void setFlag(String flag, boolean value) {
        AppPersistentSettings.instance.put(flag, value);
    }

    @Override
    public void logEvent(String event, String details, long timestamp) {
        Logger.log("Event " + event + " at " + timestamp + ": " + details, true);
    }

    @Override
    public void runOnUi(Runnable runnable) {
        UiThread.run(runnable);
    }

    /**
     * Saves a copy of the file (a log report) in the app's downloads folder, where the user takes it from.
     */
    @Override
    public void saveFile(File file, String mimeType) {
        File saved = new File(getContext().getExternalFilesDir(android.os.Environment.DIRECTORY_DOWNLOADS), file.getName());
        try {
            java.nio.file.Files.copy(file.toPath(), saved.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            Logger.log("TwsClient: saved " + file + " (" + mimeType + ") as " + saved, true);
        } catch (java.io.IOException e) {
            Logger.err("TwsClient: " + file + " was not saved", e);
        }
    }

    /**
     * Does the SSO action: asks the trading server (HTTP at its address) for the action's page, then opens the page
     * whose address it answers.
     */
    @Override
    public void handleSso(final SsoAction sso) {
        Logger.log("TwsClient: SSO action " + sso, true);
        final String server = getServerUrl();
        new HttpRequestTask().execute(new HttpRequestTask.Listener() {
            @Override
            public String getUrl() {
                return "http://" + server + "/sso?name=" + sso.getName() + "&" + sso.toSsoUrl(sso.getExtraQuery()).substring("sso://".length());
            }

            @Override
            public String getMethod() {
                return "GET";
            }

            @Override
            public String getUserAgent() {
                return null;
            }

            @Override
            public String getRequestId() {
                return sso.getName();
            }

            @Override
            public String getReferer() {
                return null;
            }

            @Override
            public int getTimeout() {
                return 10000;
            }

            @Override
            public void onResponse(int code, String message, String id) {
                if (code == 200) {
                    getContext().startActivity(new Intent(getContext(), WebViewActivity.class).setData(Uri.parse(message.trim())).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } else {
                    Logger.warning("TwsClient: SSO action " + id + " failed: " + code + " " + message);
                }
            }
        });
    }

    /**
     * The client keeps no token session, app configuration or diagnostic log of its own.
     */
    @Override
    public TokenSession getTokenSession() {
        return null;
    }

    @Override
    public AppConfig getAppConfig() {
        return null;
    }

    @Override
    public DiagnosticsLog getDiagnosticsLog() {
        return null;
    }
}
