/*
 * Runs the app's login lifecycle. It takes connection and authentication callbacks as a
 * LoginListener and turns them into progress, second-factor and token prompts, error alerts,
 * upgrade dialogs and, on success, post-login setup and navigation. A login starts in login(),
 * which stores a LoginResult and has AppInstance connect. The connection layer then calls back
 * onLogin, one of the challenge methods, onConnectionError or onReconnect. onLogin picks a path by
 * upgrade type and reaches onLoginImpl, which runs config migration and session housekeeping and
 * then starts LogoLoader; its finishLoading triggers PostLoginNavigation. The inner tasks and
 * dialogs are built in initComponents and share the controller's challenge, loginResult,
 * pendingMessage and current task.
 */
package atws.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Toast;

import account2.Control;
import account2.ErrorReason;
import account2.LoginErrorCode;
import account2.LogoutReason;
import account2.TourService;

import utils.Logger;

import app.order.rules.OrderCache;

import atws.activity.base.ActivityRegistry;
import atws.activity.base.BaseActivityDelegate;
import atws.activity.base.LoginActions;
import atws.activity.config.ConfigurationActivity;
import atws.activity.config.LoginOptionsActivity;
import atws.activity.ibkey.challenge.IbKeyChallengeActivity;
import atws.activity.ibkey.challenge.IbKeyHelpActivity;
import atws.activity.login.AuthActivity;
import atws.activity.login.FullAccessLoginActivity;
import atws.activity.login.LoginActivity;
import atws.activity.navmenu.NavMenuBlankActivity;
import atws.activity.pdf.PdfActivity;
import atws.activity.pdf.PdfManager;
import atws.activity.tipranks.TipRanksUrlFormer;
import atws.shared.activity.base.BaseActivity;
import atws.shared.activity.base.ConfigMigrationState;
import atws.shared.activity.base.LaunchOptions;
import atws.shared.activity.base.PageType;
import atws.shared.activity.login.LoginScreenState;
import atws.shared.activity.quotes.QuotesHelper;
import atws.shared.activity.watchlistsync.SyncCallback;
import atws.shared.activity.watchlistsync.WatchlistConfig;
import atws.shared.app.ApplicationFlags;
import atws.shared.app.AppState;
import atws.shared.app.AuthFlowController;
import atws.shared.app.AutologoutManager;
import atws.shared.app.CertificateProblemHandler;
import atws.shared.app.DemoEmailState;
import atws.shared.app.LoginListener;
import atws.shared.app.LogoutNotifier;
import atws.shared.app.TaskRunner;
import atws.shared.auth.DsaManager;
import atws.shared.auth.token.TokenAuthDialog;
import atws.shared.auth.token.TokenUtils;
import atws.shared.download.LogoDownloader;
import atws.shared.callback.LoginCallbackHolder;
import atws.shared.chart.ChartSettingsSync;
import atws.shared.resources.StringResources;
import atws.shared.services.DialogFactory;
import atws.shared.services.ServiceLocator;
import atws.shared.dialog.ProgressDialog;
import atws.shared.dialog.UpgradeAlertDialog;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.PersistentStorage;
import atws.shared.persistent.ReminderType;
import atws.shared.ui.TextProgressBar;
import atws.shared.ui.component.LinkOpener;
import atws.uiutil.ActivityHelper;

import callbacks.LogoCallbacks;

import com.connection.threading.NamedThread;
import com.connection.auth2.AuthMessage;
import com.connection.auth2.AuthStatusHandler;
import com.connection.auth2.AuthTokenList;
import com.connection.auth2.AuthToken;
import com.connection.auth2.AuthType;
import com.connection.auth2.AuthenticationHandler;
import com.connection.auth2.ByteChallengeRequest;
import com.connection.auth2.ExtendedChallengeRequest;
import com.connection.auth2.StringChallengeRequest;
import com.connection.auth2.TokenChallengeRequest;
import com.connection.auth2.TstAuthRequest;
import com.connection.connect.ConnectionAddress;
import com.connection.connect.ConnectionTarget;
import com.connection.connect.TstParams;
import com.connection.util.ConnectionFailure;

import login.FlagListener;
import login.LoginParams;
import login.LoginResult;
import login.ResponseSink;
import login.StringConstants;

import session.PanMode;

import text.MessageLookup;

import tour.TourCallback;
import tour.TourItem;

import message.SimpleMessage;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LoginController extends BaseActivity<Activity> implements LoginListener, atws.shared.app.LoginSubscription {

    /**
     * Every helper from here to the export task is created in initComponents, which the
     * constructor calls, so they are null until construction ends.
     */
    private BaseActivity<Activity>.AlertHandler alertHandler;
    private LoginController.SslConfirmDialog sslConfirmDialog;
    private LoginController.NonSslConfirmDialog nonSslConfirmDialog;
    private LoginController.LoginProgressTask progressTask;
    private LoginController.SecondFactorAuthTask secondFactorTask;
    private LoginController.TstAuthTask tstAuthTask;
    private LoginController.ReconnectDialog reconnectDialog;
    private LoginController.UpgradeDialog upgradeDialog;
    private LoginController.LoginErrorHandler errorHandler;
    private LoginController.PostLoginNavigation postLoginNavigation;
    private LoginController.LogoLoader logoLoader;
    private ConfigMigrationState migrationState;
    private WebAppColumnDownloadState downloadState;
    /**
     * Error text held back until the login screen asks for it. onAuthError and setPendingMessage
     * fill it; showPendingMessage shows it once and clears it.
     */
    private String pendingMessage;
    private LoginController.LogoutTask logoutTask;
    private LoginController.WatchListExportTask exportTask;
    /**
     * Built by its field initializer rather than in initComponents, so a later initComponents call
     * keeps the same instance.
     */
    private LoginController.DailyCheckTask dailyCheckTask = new LoginController.DailyCheckTask();
    private final AppInstance appInstance;
    private final AsyncMessageManager messageManager;
    private final SuppressedMessageHandler suppressedHandler;
    private final LoginCallbackHolder loginCallbacks;
    /**
     * Credentials of the latest login. The SSL and non-SSL confirm dialogs and the TST switch
     * reuse them to reconnect without asking the user again.
     */
    private LoginResult loginResult;
    /**
     * Set by handleLogout when logging out away from the login screen, and cleared by every
     * login(). Callers read it through isSuppressRetry.
     */
    private boolean suppressRetry = false;
    /**
     * Registered with Control in onLogin. It reacts to read-only and read-write switches by
     * adjusting the screen on top on the UI thread and, when notify is set, by posting a message.
     */
    private final FlagListener flagListener = new FlagListener() {
        @Override
        public void onFlagsChanged(final boolean readOnly, boolean notify) {
            postToUi(new Runnable() {
                @Override
                public void run() {
                    Activity activity = BaseActivityDelegate.getCurrentActivity();
                    if (activity != null) {
                        // A full-access login screen is closed whichever way the flag changed; the
                        // other branches don't run for it.
                        if (activity instanceof FullAccessLoginActivity) {
                            activity.finish();
                        } else if (readOnly) {
                            // A switch to read-only relaunches the current screen through
                            // ActivityRegistry with no launch options. A switch to read-write lets
                            // a LoginActions screen react instead.
                            ActivityRegistry.getInstance().launch(activity, (LaunchOptions) null);
                        } else if (activity instanceof LoginActions) {
                            ((LoginActions) activity).onReadWriteAccess();
                        }
                        // This check sits outside the if-chain above, so a configuration screen is
                        // refreshed even after a read-only relaunch.
                        if (activity instanceof ConfigurationActivity) {
                            ((ConfigurationActivity) activity).refreshFragment();
                        }
                    }
                }
            });
            if (notify) {
                // The text depends on the direction of the switch, and ${mobileTws} is replaced in
                // it.
                String messageContent = StringResources.getStringReplacing(readOnly ? R.string.RW_RO_MSG : R.string.RO_RW_MSG, "${mobileTws}", true);
                // The timestamp suffix gives each notification its own id.
                String messageId = "roUpdate_" + System.currentTimeMillis();
                messageManager.onMessage(new SimpleMessage(messageId, null, messageContent));
            }
        }
    };
    /**
     * Holds the current challenge, auth message, certificate handler, auth status and demo-email
     * state. It is also returned as the LoginScreenState by getLoginScreen.
     */
    private final AuthFlowController authFlow = new AuthFlowController(this, this);


    /**
     * The certificate listener only reaches authFlow, which its field initializer built before
     * this body runs. The other helpers come from initComponents at the end.
     */
    LoginController(AppInstance instance) {
        super(PageType.BaseActivityType.LOGIN);

        appInstance = instance;
        messageManager = new AsyncMessageManager(this);
        suppressedHandler = new SuppressedMessageHandler();
        loginCallbacks = new LoginCallbackHolder(this);

        CertificateProblemHandler.setListener(new CertificateProblemHandler.CertificateProblemListener() {
            @Override
            public void onCertificateProblem(String hostName, X509Certificate certificate, String errorMessage) {
                Logger.info("certificateProblem for hostName=" + hostName + ", show CertificateProblem dialog.\nCertificate=" + certificate);
                authFlow.getCertificateHandler().showProblem(hostName, certificate, errorMessage);
            }
        });
        // Must run before any LoginListener callback, because the callbacks call methods on the
        // helpers it creates.
        initComponents();
    }

    public StringChallengeRequest getChallenge() {
        return authFlow.getChallenge();
    }

    // what the login screens and the app's services call, under their names

    /**
     * Logs in with the credentials the login screen took.
     */
    public void login(ResponseSink response) {
        // A fresh login lifts both the retry suppression and the global suppression that
        // cancelLogin sets.
        setSuppressRetry(false);
        ApplicationFlags.setSuppressed(false);
        // Progress shows as logging in, or as connecting read-only for read-only auth, before the
        // connection starts.
        showProgress(false, false);
        // A plain ResponseSink is wrapped with only its user and password. setLoginResult then
        // stores it and starts the primary connection.
        setLoginResult(response instanceof LoginResult ? (LoginResult) response : new LoginResult(response.getUser(), response.getPassword(), null));
    }

    public void addResponseSink(ResponseSink response) {
        login(response);
    }

    public void setUserName(String userName) {
        appInstance.updateUserName(userName);
    }

    /**
     * No login step is running.
     */
    public boolean canStartLogin() {
        return isTaskIdle();
    }

    public void onLoginScreenShown() {
        showPendingMessage();
    }

    public boolean isResetRequired() {
        return appInstance.getAppState().isResetRequested();
    }

    public void setResetRequired(boolean resetRequired) {
        appInstance.getAppState().setResetRequested(resetRequired);
    }

    public StringChallengeRequest currentAuthRequest() {
        return getChallenge();
    }

    @Override
    public atws.shared.activity.login.AuthProvider getAuthProvider() {
        // Method reference: the provider returns whichever challenge is current when it is asked,
        // not the one current at this call.
        return this::currentAuthRequest;
    }

    public void onPasscode(String passcode) {
        sendAuthResponse(passcode);
    }

    public void submitReadOnly() {
        onReadOnlyLogin();
    }

    public void logout() {
        // handleLogout(true) clears messages and starts LogoutTask before AppInstance logs out.
        handleLogout(true);
        appInstance.logout();
    }

    public AsyncMessageManager getMessageManager() {
        return messageManager;
    }

    @Override
    public LoginCallbackHolder getLoginCallbacks() {
        return loginCallbacks;
    }

    public boolean isSuppressRetry() {
        return suppressRetry;
    }

    @Override
    public LoginResult getLoginResult() {
        return loginResult;
    }

    public void setSuppressRetry(boolean suppressRetry) {
        this.suppressRetry = suppressRetry;
    }

    private void setChallenge(StringChallengeRequest challenge) {
        authFlow.setChallenge(challenge);
    }

    private static AppPersistentSettings persistentSettings() {
        return AppPersistentSettings.INSTANCE;
    }

    private static Control control() {
        return Control.getInstance();
    }

    public static Class<? extends Activity> getLoginClass() {
        return Control.isDemoForced() ? PdfActivity.class : LoginActivity.class;
    }

    @Override
    public boolean isSilentLogin() {
        return false;
    }

    public boolean isRunning() {
        return !isTaskIdle();
    }

    /**
     * Only the progress, second-factor and post-login navigation tasks count as a running login.
     * Any other current task, such as the error handler or the TST task, leaves this true.
     */
    public boolean isTaskIdle() {
        BaseActivity<Activity>.BaseTask task = getTask();
        return task == null ||
                task != postLoginNavigation &&
                        task != this.secondFactorTask &&
                        task != this.progressTask;
    }

    public void showPendingMessage() {
        // The message is shown once. Clearing it stops the next screen from showing it again.
        if (Logger.isNotEmpty(pendingMessage)) {
            alertHandler.show(pendingMessage);
            pendingMessage = null;
        }
    }

    @Override
    public void onAuthError(String message) {
        Logger.warn("authError: " + message);
        LogoutNotifier.notifyLogout(LogoutReason.AUTH_ERROR);
        // No alert here. The text waits in pendingMessage until the login screen calls
        // onLoginScreenShown, and read-only auth gets its own text.
        pendingMessage = appInstance.isReadOnlyAuth() ? MessageLookup.getMessage(MessageLookup.READ_ONLY_ERROR) : MessageLookup.getMessage(MessageLookup.DEFAULT_ERROR);
    }

    void setPendingMessage(String message) {
        // onReconnect runs first, so this also logs out with retry and hides progress. An empty
        // message keeps any earlier pending one.
        onReconnect();
        if (Logger.isNotEmpty(message)) {
            pendingMessage = message;
        }
    }

    public void showErrorMessage(String message) {
        // Wraps plain text as a failure so it goes through the same logout and error handling as a
        // connection error.
        ConnectionFailure failure = new ErrorReason(message);
        onConnectionError(failure);
    }

    @Override
    public void onConnectionError(ConnectionFailure failure) {
        // A disconnect message from DsaManager, when present, replaces the reported failure.
        String message = DsaManager.getDisconnectedMessage();
        if (!Logger.isEmpty(message)) {
            failure = new ErrorReason(message);
        }
        // Retry is asked for only when the login screen is not the active screen.
        handleLoginError(failure, !isLoginActive());
    }

    private static boolean isLoginActive() {
        return ActivityRegistry.isActiveActivity(DialogFactory.getCurrentActivity(), LoginController.getLoginClass());
    }

    @Override
    public void onReconnect() {
        // Reuses the error path with the NONE failure and retry on. The error handler shows
        // nothing for it unless NONE is retryable.
        handleLoginError(ErrorReason.NONE, true);
    }

    @Override
    public void onCompetitionCancelled(String message) {
        // Resets the dispatch tracker before offering to reconnect. Confirming restarts login;
        // cancelling logs out with the competition reason.
        Control.getInstance().getDispatchConnection().getTracker().reset();
        reconnectDialog.show(StringResources.getString(R.string.COMPETITION));
    }

    /**
     * deadline is an epoch time in milliseconds. altMessage is shown for the first 3 seconds, then
     * a per-second countdown.
     */
    void showTimedProgress(String message, String altMessage, long deadline) {
        setProgressVisible(true);
        progressTask.showCountdown(message, altMessage, deadline);
    }

    void showAlert(final String message) {
        alertHandler.show(message);
    }

    void setProgressVisible(boolean visible) {
        progressTask.updateVisibility(visible);
    }

    @Override
    public void onLoginCancelled() {
    }

    public void onResetFlags() {
        exportTask.start();
    }

    public boolean isSecondFactorSelection() {
        boolean result = false;
        // Besides answering, this clears AuthenticationHandler's second factor whenever the
        // current challenge is a token challenge, so calling it is not side-effect free.
        if (authFlow.getChallenge() instanceof TokenChallengeRequest) {
            AuthenticationHandler.clearSecondFactor();
            result = true;
        }
        return result;
    }

    private void handleLoginError(ConnectionFailure failure, boolean retry) {
        Logger.log(new ErrorReason(failure, "LoginListener.error: "));

        // While a second-factor device is being chosen, a failure with no message only disconnects
        // Control, which the log names a reconnection. Any other failure notifies a logout with
        // the retry flag.
        if (isSecondFactorSelection() && (failure == null || Logger.isEmpty(failure.getMessage()))) {
            Logger.log(String.format("LoginSubscription.error='%s' when 2-nd Factor Selection - reconnection", failure), true);
            Control.getInstance().disconnect("2-factor authentication", false);
        } else {
            LogoutNotifier.notifyLogout(LogoutReason.ERROR, retry, failure);
        }

        // Progress is hidden first. The error handler gets the inverse of retry, which it later
        // passes to AuthActivity.finishIf.
        setProgressVisible(false);
        errorHandler.show(failure, !retry);
        // Runs on the UI thread and refreshes the fields only if the login screen is on top.
        postToUi(new Runnable() {
            @Override
            public void run() {
                Activity activity = BaseActivityDelegate.getCurrentActivity();
                if (activity != null && activity instanceof LoginActivity) {
                    ((LoginActivity) activity).refreshLoginFields();
                }
            }
        });
    }

    @Override
    public void onLogin(final LoginParams params, AuthMessage message) {
        // Per-session caches and session state are cleared before the new session's login data is
        // stored.
        OrderCache.clearAll();

        TipRanksUrlFormer.clear();

        appInstance.resetSession();
        appInstance.setLoginData(new auth.session.LoginData(params));
        // Registers this controller's message manager, read-write switcher and flag listener with
        // Control for the new session.
        control().setStartListener(messageManager);
        control().setReadWriteSwitcher(suppressedHandler);
        control().addFlagListener(flagListener);


        Thread.yield();

        StringBuilder msg = new StringBuilder(100);
        String upgradeType = params.getUpgradeType();
        msg.append("onLogin: ").append(params.getClientVersion())
                .append("; HeartbeatInterval: ").append(params.getHeartbeatInterval())
                .append("; HeartbeatTimeout: ").append(params.getHeartbeatTimeout())
                .append("; ReConnect: ").append(params.isReconnect())
                .append("; ServerName: ").append(params.getServerName())
                .append("; WaterMark: ").append(params.getWaterMark())
                .append("; UpgradeType: ").append(upgradeType)
                .append("; UpgradeMessage: ").append(params.getUpgradeMessage())
                .append("; UpgradeUrl: ").append(params.getUpgradeUrl())
                .append("; RO: ").append(params.isReadOnly());
        // Short name and logo URL appear in the log only for development builds.
        if (Control.isDevelopmentBuild()) {
            msg.append("; ShortName: ").append(params.getShortName());
            msg.append("; LogoUrl: ").append(params.getLogoUrl());
        }

        Logger.log(msg.toString(), true);
        appInstance.setSessionInfo(params.getSessionInfo());
        TwsPlatform.getInstance().getConnectionMonitor().start();
        // The upgrade type picks the path. "n" runs the daily check, "f" shows the upgrade dialog,
        // and "sn" or an unknown value goes straight to onLoginImpl. No upgrade type clears the
        // redirect and continues.
        if (Logger.isNotEmpty(upgradeType)) {
            String url = params.getUpgradeUrl();
            // A type listed in StringConstants.EMPTY_STRINGS also sets the redirect to the upgrade
            // URL before the type is matched below.
            if (StringConstants.EMPTY_STRINGS.contains(upgradeType)) {
                appInstance.setRedirect(url);
            }
            if ("n".equals(upgradeType)) {
                startDailyCheck(params);
            } else if ("f".equals(upgradeType)) {
                // With "f", onLoginImpl is not called here. Both of the dialog's buttons end by
                // exiting the app.
                upgradeDialog.show(params.getUpgradeMessage(), params);
            } else if ("sn".equals(upgradeType)) {
                onLoginImpl();
            } else {
                Logger.warn("Unknown upgrade type: " + upgradeType);
                onLoginImpl();
            }
        } else {
            appInstance.setRedirect((String) null);
            onLoginImpl();
        }
        // These run right after the branch, while a posted daily check or an open upgrade dialog
        // may still be pending. The auth message is handed to authFlow last.
        ChartSettingsSync.load();
        onLoginFinished();
        authFlow.setAuthMessage(message);
    }

    private void startDailyCheck(LoginParams params) {
        dailyCheckTask.begin(params);
    }

    private void upgradeAndExit(String url) {
        // Opens the upgrade page and then exits. Both steps use the currently attached activity.
        Logger.log("upgradeAndExit() url=" + url, true);
        redirectTo(url);
        justExit();
    }

    void redirectTo(String url) {
        connect(url, false, null);
    }

    /**
     * Opens the page at the address on the screen on top (the upgrade page).
     */
    private void connect(String url, boolean embedded, Runnable onClose) {
        // Nothing opens when no activity is attached; the page opens through LinkOpener in the
        // activity's context.
        Activity activity = getActivity();
        if (activity != null) {
            LinkOpener.openLink(activity, url);
        }
    }

    private void justExit() {
        Logger.log("LoginSubscription.justExit()", true);
        // Casts the attached activity to LoginActions. The platform is read before finish(), and
        // exit(true) runs afterwards.
        TwsPlatform platform = ((LoginActions) getActivity()).getAppConfig();

        getActivity().finish();
        platform.exit(true);
    }

    /**
     * The async messages changed: the screen on top shows the pending ones.
     */
    void refresh2() {
        showPendingMessages();
    }

    void showPendingMessages() {
        // Posted to the UI thread. The activity is checked there again because it can be detached
        // by the time the post runs.
        postToUi(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    messageManager.showPendingMessages(getActivity());
                }
            }
        });
    }

    /**
     * The screen the login works on (the one on top); null detaches it.
     */
    public void setActivity(Activity activity) {
        // A null argument detaches whatever activity is currently attached.
        if (activity != null) {
            attachActivity(activity);
        } else {
            detachActivity(getActivity());
        }
    }

    @Override
    protected void onActivityShown(Activity activity) {
        // Pending async messages are shown before the base class handles the screen, and the
        // quotes helper attaches afterwards.
        messageManager.showPendingMessages(activity);
        super.onActivityShown(activity);
        QuotesHelper.attach(activity);
    }

    @Override
    protected void onActivityHidden(Activity activity) {
        super.onActivityHidden(activity);
        // Drops any message dialog bound to the hidden screen.
        messageManager.removeDialog(activity);
    }

    private void onLoginImpl() {
        // Expected on the worker thread. Anywhere else it only logs a warning and carries on.
        if (!TaskRunner.getInstance().isWorkerThread()) {
            Logger.warn("onLoginImp called outside WorkerThread");
        }

        // Stops with the default error alert when the connection is gone. isNotConnected shows
        // that alert itself.
        if (isNotConnected()) {
            return;
        }

        final Runnable loginRunnable = new Runnable() {
            @Override
            public void run() {
                // The post-login work runs in the migration's completion callback, after
                // migrationState.finish(), and checks the connection again before doing anything.
                migrationState.start(new Runnable() {
                    @Override
                    public void run() {
                        migrationState.finish();
                        if (!isNotConnected()) {
                            WatchlistConfig.migrateWatchlists();
                            appInstance.getStatusManager().refresh();

                            PdfManager pdfManager = PdfManager.getInstance();
                            if (pdfManager != null) {
                                pdfManager.release();
                            }

                            PanMode panMode = control().getSessionState();
                            if (panMode != null) {
                                panMode.reset();
                            }

                            Thread.yield();

                            // On first run the persisted default-config flag is set if it isn't
                            // already.
                            if (appInstance.isFirstRun()) {
                                AppPersistentSettings settings = persistentSettings();
                                if (!settings.isDefaultConfig()) {
                                    settings.setDefaultConfig(true);
                                }
                            }

                            // After AppInstance completes the login, LogoLoader starts; its
                            // finishLoading leads to PostLoginNavigation.
                            appInstance.onLoginComplete();
                            logoLoader.startLoad();
                            Thread.yield();
                        }
                    }
                });
            }
        };

        // When the read-only state is ready, the web-app column download runs first and the login
        // work runs as its callback. Otherwise the work runs now.
        if (control().getReadOnlyState().isReady()) {
            downloadState.runWithCallback(new Runnable() {
                @Override
                public void run() {
                    loginRunnable.run();
                }
            });
        } else {
            loginRunnable.run();
        }
    }

    /**
     * Has a side effect: whenever it returns true it also shows the default error alert.
     */
    private boolean isNotConnected() {
        if (!control().isConnected()) {
            alertHandler.show(MessageLookup.getMessage(MessageLookup.DEFAULT_ERROR));
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onProgress(int progress) {
        // Passes the reported value with a step of 30; advance describes how 0 and lower values
        // are handled.
        progressTask.advance(progress, 30);
    }

    @Override
    public void onSecondFactorReset() {
        DsaManager.resetBackgroundState();
    }

    @Override
    public void onConnectionPending() {
        // Clears the status manager while the connection waits; onLoginFinished does nothing.
        onLoginFinished();
        appInstance.getStatusManager().reset();
    }

    @Override
    public void onPasswordExpiry(long days) {
        if (Logger.isDebug()) {
            Logger.info("passwordExpiry: " + Long.toString(days));
        }
        // -1 goes through the error path as an expired password. Any other count shows a warning
        // alert with the number of days.
        if (days == -1) {
            showErrorMessage(StringResources.getString(R.string.YOUR_PWD_IS_EXPIED));
        } else {
            String message = StringResources.getStringFormatted(R.string.YOUR_PWD_WILL_EXPIRE, String.valueOf(days));
            alertHandler.show(message);
        }
    }

    @Override
    public boolean isFirstLogin() {
        return appInstance.isFirstLogin();
    }

    @Override
    public boolean isAuthenticated() {
        return appInstance.isAuthenticated();
    }

    @Override
    public boolean isSecondFactorRequired() {
        // True once authenticated; otherwise it follows the enabled flag of the persisted
        // settings.
        if (isAuthenticated()) {
            return true;
        } else {
            return PersistentStorage.getInstance().getSettings().isEnabled();
        }
    }

    @Override
    public boolean isRoutingEnabled() {
        return appInstance.isRoutingEnabled();
    }

    @Override
    public boolean isSoftTokenRequired() {
        return appInstance.getLoginState().isSoftToken();
    }

    @Override
    public boolean isHardwareTokenRequired() {
        return appInstance.getLoginState().isHardwareToken();
    }

    @Override
    public AuthType getAuthType() {
        return appInstance.getLoginState().getAuthType();
    }

    /**
     * Each challenge kind maps to an integer key for the auth screen: flagged 7 or 3, extended 4,
     * string 2, byte 1, token 6. SecondFactorAuthTask shows the token-list dialog for 6 and counts
     * prompts for 1.
     */
    @Override
    public void onChallengeWithFlag(StringChallengeRequest challenge, boolean isBis) {
        startChallenge(challenge, isBis ? 7 : 3);
    }

    @Override
    public void onExtendedChallenge(ExtendedChallengeRequest challenge) {
        startChallenge(challenge, 4);
    }

    @Override
    public void onStringChallenge(StringChallengeRequest challenge) {
        startChallenge(challenge, 2);
    }

    @Override
    public void onByteChallenge(ByteChallengeRequest challenge) {
        startChallenge(challenge, 1);
    }

    @Override
    public void onTokenChallenge(TokenChallengeRequest challenge) {
        startChallenge(challenge, 6);
    }

    /**
     * Resets the dispatch tracker and stores the challenge for sendAuthResponse or
     * onReadOnlyLogin. It then starts the second-factor task, which isTaskIdle counts as a login
     * step while it is current.
     */
    private void startChallenge(StringChallengeRequest challenge, int authTypeKey) {
        Control.getInstance().getDispatchConnection().getTracker().reset();
        authFlow.setChallenge(challenge);
        secondFactorTask.begin(authTypeKey);
    }

    @Override
    public void onTstAuth(TstAuthRequest request) {
        // Same tracker reset as a challenge. The TST task then asks for tokens or falls back.
        Control.getInstance().getDispatchConnection().getTracker().reset();
        tstAuthTask.begin(request);
    }

    @Override
    public AuthTokenList getAuthTokens() {
        return AppInstance.getInstance().getAuthTokens();
    }

    @Override
    public boolean canAutoLogin() {
        // True when Control has never been online, or when token auth is disabled in the settings.
        return !Control.getInstance().isWasOnline() || AppPersistentSettings.INSTANCE.isTokenAuthDisabled();
    }

    @Override
    public boolean isAppUnlocked() {
        return AppState.isUnlocked();
    }

    @Override
    public void onAuthStatus(AuthStatusHandler.AuthStatusListener listener) {
        authFlow.setAuthStatus(listener);
    }

    @Override
    public boolean isFingerprintAvailable() {
        return authFlow.isFingerprintAvailable();
    }

    private void onLoginFinished() {
    }

    /**
     * Shorthand for a login that isn't unconditional.
     */
    void showProgress(boolean message, boolean redirecting) {
        showProgress(message, redirecting, false);
    }

    /**
     * Example: message false, redirecting false, read-only auth, not unconditional gives progress
     * at least 10 and the connecting-read-only text. message true gives at least 50 and the
     * connecting text. redirecting overrides the text only.
     */
    void showProgress(boolean message, boolean redirecting, boolean unconditionalLogin) {
        progressTask.updateVisibility(true);
        progressTask.advance(message ? 50 : 10, 0);
        int actionId = redirecting ? R.string.REDIRECTING : (message ? R.string.CONNECTING
                : (appInstance.isReadOnlyAuth() && !unconditionalLogin) ? R.string.CONNECTING_READ_ONLY_ACCESS : R.string.LOGGING_IN);
        progressTask.show(StringResources.getString(actionId));
    }

    /**
     * Creates every helper anew and resets authFlow, the current task and the stored challenge.
     * Calling it again discards whatever those held.
     */
    void initComponents() {
        alertHandler = new BaseActivity.AlertHandler();
        sslConfirmDialog = new LoginController.SslConfirmDialog();
        progressTask = new LoginController.LoginProgressTask();
        secondFactorTask = new LoginController.SecondFactorAuthTask();
        tstAuthTask = new LoginController.TstAuthTask();
        reconnectDialog = new LoginController.ReconnectDialog();
        upgradeDialog = new LoginController.UpgradeDialog();
        errorHandler = new LoginController.LoginErrorHandler();
        postLoginNavigation = new LoginController.PostLoginNavigation();
        logoLoader = new LoginController.LogoLoader();
        migrationState = new ConfigMigrationState(this);
        downloadState = new WebAppColumnDownloadState(this);
        logoutTask = new LoginController.LogoutTask();
        exportTask = new LoginController.WatchListExportTask();
        nonSslConfirmDialog = new LoginController.NonSslConfirmDialog();
        authFlow.reset();
        setTask(null);
        setChallenge(null);
    }

    public void sendAuthResponse(String response) {
        // Answers the stored challenge once. Clearing it means a second response only logs a
        // warning.
        StringChallengeRequest challenge = getChallenge();
        if (challenge != null) {
            setProgressVisible(true);
            challenge.respond(response);
            setChallenge(null);
        } else {
            Logger.warn("Auth processor is null. Can't send authentication response");
        }
    }

    @Override
    public void onReadOnlyLogin() {
        // Instead of answering, hands the challenge to the auth client for read-only access, then
        // clears it so it isn't sent twice.
        StringChallengeRequest challenge = getChallenge();
        if (challenge != null) {
            setProgressVisible(true);
            AppInstance.getInstance().getAuthClient().sendChallenge(challenge);
            setChallenge(null);
        } else {
            Logger.warn("Auth processor is null. Can't send onB2fRo authentication response");
        }
    }

    @Override
    public boolean isFingerprintCheck() {
        return authFlow.isSoftTokenInUse();
    }

    @Override
    public void onRedirect(String hostPort) {
        Logger.info("redirect: hostPort: " + hostPort);
        appInstance.redirectTo(hostPort);
    }

    void handleLogout(boolean navigate) {
        // Retry is suppressed only when logging out away from the login screen. navigate starts
        // LogoutTask, which restarts the app.
        messageManager.clear();
        if (!isLoginActive()) {
            setSuppressRetry(true);
        }
        if (navigate) {
            logoutTask.execute();
        }
        progressTask.updateVisibility(false);
        // Lets a running watchlist export close out if its close condition holds.
        exportTask.closeIfNeeded();
    }

    public void setLoginResult(LoginResult result) {
        // Storing and connecting always happen together. Each reconnect in this class uses the
        // stored result on the primary target.
        loginResult = result;
        AppInstance.getInstance().connectWith(result, ConnectionTarget.PRIMARY);
    }

    @Override
    public LoginScreenState getLoginScreen() {
        return authFlow;
    }

    @Override
    public void onDemoEmailState(DemoEmailState state) {
        // The login form is reset only if the login screen is on top; otherwise the state is kept
        // in authFlow and a log line is written.
        authFlow.setDemoEmailState(state);

        Activity activity = getActivity();
        if (activity instanceof LoginActivity) {
            ((LoginActivity) activity).resetLoginForm();
        } else {
            Logger.log("Demo email state arrived while Login screen is not on top", true);
        }
    }

    @Override
    public DemoEmailState.DemoEmailStatus getDemoEmailStatus(final String userName) {
        return authFlow.getDemoEmailStatus(userName);
    }

    @Override
    public void openContactUs() {
        // Uses the service locator's activity and starts the challenge screen with the contact-us
        // extra set.
        Activity activity = ServiceLocator.getActivity();
        if (activity != null) {
            Intent intent = new Intent(activity, IbKeyChallengeActivity.class);
            intent.putExtra("atws.auth.contact.us.pin", true);
            activity.startActivity(intent);
        }
    }

    void showPostLogin() {
        postLoginNavigation.run();
    }

    private void cancelLogin() {
        // Called from the progress dialog's cancel. It sets global suppression, which the next
        // login() lifts, finishes the current task only if it is a progress task, then logs out.
        ApplicationFlags.setSuppressed(true);
        BaseActivity<Activity>.BaseTask task = getCurrentTask();
        if (task instanceof LoginController.LoginProgressTask) {
            task.finish();
        }
        LogoutNotifier.notifyLogout(LogoutReason.LOGIN_CANCELLED);
    }

    @Override
    protected void onResumeHook() {
    }

    @Override
    protected void onPauseHook() {
    }

    @Override
    protected void onDetachHook(Activity activity) {
    }

    void resumeSubscriptions() {
        // Resuming all subscriptions is posted to the UI thread.
        postToUi(new Runnable() {
            @Override
            public void run() {
                SubscriptionManager.resumeAll();
            }
        });
    }

    /**
     * Exports watchlists silently before logout. Success and failure take the same path through
     * onExportFinished.
     */
    private class WatchListExportTask extends BaseActivity<Activity>.CloseHandler {
        private final Runnable finishRunnable = new Runnable() {
            @Override
            public void run() {
                closeIfNeeded();
                refreshUi();
            }
        };

        public WatchListExportTask() {
            // The close runnable goes through the exportTask field, so it reaches this instance
            // only after initComponents has assigned it.
            super(true, new Runnable() {
                @Override
                public void run() {
                    exportTask.onExportFinished();
                }
            });
        }

        @Override
        protected void prepare() {
            super.prepare();
            WatchlistConfig.silentExport(false, new SyncCallback() {
                @Override
                public void onSuccess() {
                    onExportFinished();
                }

                @Override
                public void onFailure() {
                    onExportFinished();
                }
            });
        }

        private void onExportFinished() {
            // The result of closeIfNeeded decides whether the export ends in a regular logout. The
            // finishing UI refresh is posted to the task runner either way.
            if (closeIfNeeded()) {
                LogoutNotifier.notifyLogout(LogoutReason.REGULAR);
                Logger.info("WatchList Export finished with logout.");
            } else {
                Logger.info("WatchList Export finished without logout.");
            }
            TaskRunner.getInstance().post(finishRunnable);
        }
    }

    private class LogoutTask extends BaseActivity<Activity>.FlaggedTask {
        protected LogoutTask() {
            super(true);
        }

        private void execute() {
            start();
        }


        @Override
        protected void onLoad() {
            // Releases every subscription, records a generic logout reason unless one is already
            // recorded, and restarts the app.
            SubscriptionManager.releaseAllExcept(null);
            if (!AutologoutManager.isLoggedOut()) {
                AutologoutManager.setLogoutReason(AutologoutManager.LogoutReason.OTHER_LOGOUT);
            }
            AutologoutManager.restartApp(TwsApp.getInstance());
        }
    }

    private class PostLoginNavigation extends BaseActivity<Activity>.ItemLoader {

        private PostLoginNavigation() {
        }

        private void run() {
            start();
        }

        @Override
        public void perform() {
            // Progress is hidden first. If the connection has dropped, only the default alert
            // remains and no navigation happens.
            setProgressVisible(false);
            if (!isNotConnected()) {
                Activity activity = getActivity();
                appInstance.resetLoginState();
                boolean authActivity = activity instanceof AuthActivity;
                boolean navMenuActivity = activity instanceof NavMenuBlankActivity;
                // Navigation happens only from the login screen, the auth screen or the blank nav
                // menu; any other screen on top stays where it is.
                if (ActivityRegistry.isActiveActivity(activity, getLoginClass()) || authActivity || navMenuActivity) {
                    boolean isContractView;
                    // On auto-login from the auth screen, that screen closes and its own
                    // contract-view flag decides. Otherwise navigation is skipped while Control is
                    // reconnecting.
                    if (appInstance.isAutoLogin() && authActivity) {
                        AuthActivity authActivity1 = (AuthActivity) activity;
                        authActivity1.closeActivity();
                        isContractView = authActivity1.isContractView();
                    } else {
                        isContractView = !control().isReconnecting();
                    }

                    // DEMO is forced by PDF opening
                    if (isContractView && !Control.isDemoForced()) {
                        // Login is cut short with a logout and a toast only when AppInstance
                        // disallows PDF and the read-only state doesn't allow it either.
                        if (appInstance.isPdfNotAllowed() && !control().getReadOnlyState().isPdfAllowed()) {
                            LogoutNotifier.notifyLogout(LogoutReason.PDF_NOT_ALLOWED, false, ErrorReason.NOT_ALLOWED);
                            Toast.makeText(activity, R.string.PROBABILITY_LAB_IS_NOT_AVAILABLE, Toast.LENGTH_LONG).show();
                            Logger.log("Interrupting login due to PDF not allowed", true);
                        } else if (!navMenuActivity) {
                            activity.startActivity(new Intent(activity, NavMenuBlankActivity.class));
                        } else if (appInstance.shouldOpenNavMenu()) {
                            NavMenuBlankActivity.openInitialActivity((AppCompatActivity) activity);
                        }
                    }
                }
            }
        }
    }

    private class LogoLoader extends BaseActivity<Activity>.FlaggedTask {
        protected LogoLoader() {
            super(false);
        }

        private void startLoad() {
            start();
        }


        @Override
        protected void onLoad() {
            // A logo is fetched only in development builds that are not custom-branded, with the
            // broker code passed as the download URL. Otherwise loading finishes at once.
            final String logoUrl = Control.isDevelopmentBuild() && !Control.isCustomBrand() ? control().getBrokerCode() : null;
            if (Logger.isNotEmpty(logoUrl)) {
                // The download runs on its own named thread. finishLoading runs from the download
                // callback whether or not decoding worked.
                new NamedThread("Whitelabeled logo loader") {
                    @Override
                    public void doRun() {
                        Logger.log("Loading white labeled logo...", true);
                        LogoDownloader.download(null, logoUrl, new LogoCallbacks.LogoListener() {
                            @Override
                            public void onLogoLoaded(byte[] data, String url) {
                                // Null or empty data leaves the logo unchanged, and a decode
                                // exception is only logged.
                                if (data != null && data.length > 0) {
                                    try {
                                        Bitmap logo = BitmapFactory.decodeByteArray(data, 0, data.length);
                                        AppInstance.getInstance().setLogo(logo);
                                    } catch (Exception e) {
                                        Logger.logException("Can't create Logo Icon", e);
                                    }
                                }
                                finishLoading();
                            }
                        });
                    }


                }.start();
            } else {
                finishLoading();
            }
        }

        private void finishLoading() {
            // If the new mobile tour reminder was already shown, navigation follows at once.
            // Otherwise the tour is fetched first, and navigation follows on success or error
            // alike.
            if (ReminderType.MOBILE_TOUR_NEW.getState().isShown()) {
                showPostLogin();
            } else {
                TourService.getInstance().fetchTour("mobile_tour", new TourCallback() {
                    @Override
                    public void onTours(Map<String, List<TourItem>> tours) {
                        showPostLogin();
                    }

                    @Override
                    public void onError(String reason) {
                        showPostLogin();
                        Logger.warn("WhiteLabelIconDownloadState: failed to get mobile_tour");
                    }
                });
            }
        }
    }

    private final class SslConfirmDialog extends BaseActivity<Activity>.ConfirmDialog {
        private SslConfirmDialog() {
            super(R.string.YES, R.string.NO, Integer.MAX_VALUE);
        }

        /**
         * Accepting turns SSL on and makes Control ignore the message for the host's SSL address.
         * It then closes an auth screen, logs out for the SSL switch and reconnects with the saved
         * credentials.
         */
        @Override
        protected void onConfirm() {
            Logger.info("useSsl confirmed");
            AppPersistentSettings.INSTANCE.setSslEnabled(true);
            ConnectionAddress connAddr = AppInstance.getInstance().getConnectionAddress(ConnectionTarget.PRIMARY);
            control().ignoreMessage(AppPersistentSettings.INSTANCE.getSslAddress(connAddr.getHost()));

            Activity activity = getActivity();
            if (activity instanceof AuthActivity) {
                activity.finish();
            }
            LogoutNotifier.notifyLogout(LogoutReason.SSL_SWITCH);
            AppInstance.getInstance().connectWith(loginResult, ConnectionTarget.PRIMARY);
        }

        @Override
        protected void onCancel() {
        }

        void showPrompt() {
            setText(StringResources.getString(R.string.USE_SSL_CONFIRM));
        }
    }

    private final class NonSslConfirmDialog extends BaseActivity<Activity>.ConfirmDialog {
        private NonSslConfirmDialog() {
            super(R.string.YES, R.string.NO, Integer.MAX_VALUE);
        }

        /**
         * Same reconnect sequence as the SSL dialog, but it records that non-SSL connections are
         * allowed.
         */
        @Override
        protected void onConfirm() {
            Logger.log("Use non SSL connection for SSL user confirmed", true);
            AppPersistentSettings.INSTANCE.setNonSslAllowed(true);
            Activity activity = getActivity();
            if (activity instanceof AuthActivity) {
                activity.finish();
            }
            LogoutNotifier.notifyLogout(LogoutReason.SSL_SWITCH);
            AppInstance.getInstance().connectWith(loginResult, ConnectionTarget.PRIMARY);
        }

        @Override
        protected void onCancel() {
        }

        void showPrompt() {
            setText(StringResources.getString(R.string.USE_NON_SSL_CONFIRM));
        }
    }

    // Shows login progress either in the screen's progress bar or in a progress dialog;
    // a deadline turns the message into a countdown updated every second.
    private class LoginProgressTask extends BaseActivity<Activity>.BaseTask {
        private String messageText;
        private String subMessage;
        private int progressValue;
        /**
         * deadline and startedAt are epoch milliseconds; -1 in deadline means no countdown.
         */
        private long deadline = -1;
        private long startedAt = -1;
        /**
         * Ticks once a second while a countdown runs, posting a message update to the UI thread
         * each time.
         */
        private Timer timer;

        private LoginController.LoginProgressTask.ProgressView progressView;
        private Runnable updateRunnable = new Runnable() {
            @Override
            public void run() {
                updateMessage();
            }
        };

        private LoginProgressTask() {
        }

        @Override
        protected void prepare() {
        }

        @Override
        public void onStop() {
            progressView.dismiss();
        }


        @Override
        public void onRun() {
            showProgress(true);
        }

        @Override
        protected void onInit() {
            // The view is built at init, so it binds to whichever activity is attached at that
            // moment.
            progressView = new LoginController.LoginProgressTask.ProgressView();
        }

        @Override
        protected void onRelease() {
            progressView = null;
        }

        private void showProgress(boolean updateText) {
            if (progressView != null) {
                if (updateText) {
                    updateMessage();
                }
                progressView.show();
            }
            Logger.info("Show login progress dialog");
        }

        private void scheduleUpdate() {
            postToUi(updateRunnable);
        }

        /**
         * Example: deadline 15 s after start, now 5 s after start, so remaining is 10 and the
         * message is formatted with "10". During the first 3 s subMessage shows instead. Past the
         * deadline the timer stops and 0 shows.
         */
        private void updateMessage() {
            if (progressView != null) {
                String message = messageText;
                long remaining = 0;
                if (deadline != -1) {
                    long now = System.currentTimeMillis();
                    // Integer division truncates, so 2.9 s left shows as 2.
                    remaining = (this.deadline - now) / 1000;
                    // the alternative message is shown during the first 3 seconds
                    if (now - startedAt < 3000L && subMessage != null) {
                        message = subMessage;
                    } else {
                        if (remaining < 0) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            remaining = 0;
                        }
                        message = MessageLookup.formatMessage(message, String.valueOf(remaining));
                    }
                }
                progressView.update(message, progressValue);
            }
        }

        /**
         * Posted to the task runner. Showing resets the message only when this task isn't already
         * current, so a running countdown survives; hiding resets the message and finishes the
         * task.
         */
        void updateVisibility(final boolean visible) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    if (visible) {
                        if (getCurrentTask() != LoginController.LoginProgressTask.this) {
                            resetMessage();
                        }
                        refresh();
                    } else {
                        resetMessage();
                        finish();
                    }
                    refreshUi();
                }
            });
        }

        /**
         * A newValue of 0 means step by add, a smaller value never lowers progress, and the result
         * is capped at 100. Example: at 80, advance(0, 30) gives 110, capped to 100; advance(40,
         * 0) stays at 80.
         */
        void advance(int newValue, int add) {
            if (newValue == 0) {
                newValue = progressValue + add;
            } else if (progressValue > newValue) {
                newValue = progressValue;
            }
            progressValue = newValue <= 100 ? newValue : 100;
            scheduleUpdate();
        }

        void show(String message) {
            showCountdown(message, null, -1);
        }

        void showCountdown(String message, String remainingSecondsMessage, long deadline) {
            // Any earlier timer is cancelled first. A countdown also restarts progress at 0.
            if (timer != null) {
                timer.cancel();
            }
            messageText = message;
            subMessage = remainingSecondsMessage;
            this.deadline = deadline;
            startedAt = System.currentTimeMillis();
            scheduleUpdate();

            if (deadline != -1) {
                progressValue = 0;
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        scheduleUpdate();
                    }
                }, 1000, 1000);
            }
        }

        /**
         * Back to the plain connecting text with no countdown and zero progress. The timer
         * reference is cleared, so a later cancel is skipped.
         */
        private void resetMessage() {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            messageText = StringResources.getString(R.string.CONNECTING);
            subMessage = null;
            deadline = -1;
            progressValue = 0;
        }

        /**
         * Uses the screen's glass progress bar when present. Otherwise it uses a cancellable
         * progress dialog whose cancel calls cancelLogin.
         */
        private class ProgressView {
            private TextProgressBar progressBar;
            private ProgressDialog dialog;

            ProgressView() {
                Activity activity = getActivity();
                progressBar = activity != null ? (TextProgressBar) activity.findViewById(R.id.glass_progress_bar) : null;
                if (progressBar == null) {
                    // With no activity, createDialog returns null, so update, show and dismiss
                    // then do nothing.
                    dialog = createDialog();
                }
            }

            void update(String message, int progress) {
                if (dialog != null) {
                    dialog.setMessage(message);
                    dialog.updateProgress(progress);
                } else if (progressBar != null) {
                    progressBar.setText(message);
                    progressBar.setProgress(progress);
                }
            }

            public void show() {
                if (dialog != null) {
                    dialog.show();
                } else if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            private ProgressDialog createDialog() {
                Activity activity = getActivity();
                return activity != null ? new ProgressDialog(activity, messageText, true, true,
                        R.string.CANCEL, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelLogin();
                    }
                }) : null;
            }

            /**
             * Clears the dialog or bar reference, so this view cannot show again; onInit builds a
             * new one.
             */
            public void dismiss() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                    Logger.info("Hide login progress dialog");
                } else if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                    progressBar = null;
                    Logger.info("Hide login progress bar");
                }
            }
        }
    }

    private class SecondFactorAuthTask extends BaseActivity<Activity>.BaseTask {
        private int authType;

        private SecondFactorAuthTask() {
        }

        void begin(int type) {
            authType = type;
            start();
        }

        @Override
        protected void prepare() {
        }

        @Override
        public void onStop() {
        }

        @Override
        public boolean isInteractive() {
            return true;
        }


        @Override
        public void onRun() {
            // Without a stored challenge it reports an auth error through onConnectionError
            // instead of prompting.
            StringChallengeRequest challenge = getChallenge();
            if (challenge != null) {
                Activity activity = getActivity();
                // The key challenge, key help and login options screens are left as they are.
                if (activity instanceof IbKeyChallengeActivity || activity instanceof IbKeyHelpActivity || activity instanceof LoginOptionsActivity) {
                    // these activities are left as they are
                } else if (authType == 6) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("atws.auth.second_factor.list", new ArrayList<AuthToken>(challenge.getSecondFactorTokens()));
                    activity.showDialog(126, bundle);
                } else {
                    // If the auth screen is already on top it is told to stop authenticating and
                    // is not started again.
                    if (activity instanceof AuthActivity) {
                        ((AuthActivity) activity).stopAuthentication();
                    } else {
                        try {
                            // For key 1 the prompt counter goes up while it is at most 3, so it
                            // stops at 4. From then on the screen gets the reduce-description
                            // extra.
                            if (authType == 1) {
                                if (persistentSettings().getBingoPromptCount() <= 3) {
                                    persistentSettings().setBingoPromptCount(persistentSettings().getBingoPromptCount() + 1);
                                }
                            }

                            // The intent uses a context for ActivityHelper.PACKAGE_NAME. If that
                            // package isn't found the exception is logged and no screen starts.
                            Intent intent = new Intent(activity.createPackageContext(ActivityHelper.PACKAGE_NAME, 0), AuthActivity.class);
                            intent.putExtra("atws.form.login.authenticationType", authType);
                            intent.putExtra("atws.form.login.fromLogin", activity instanceof LoginActivity);
                            intent.putExtra("show.dsa.ads", DsaManager.canShowDsaAdsOnSecondFactorAuth());

                            List<AuthToken> tokens = challenge.getSecondFactorTokens();
                            // More than one token lets the auth screen offer a change of device.
                            if (!Logger.isEmpty(tokens) && tokens.size() > 1) {
                                intent.putExtra("atws.auth.second_factor.change_device", true);
                            }

                            if (authType == 1) {
                                intent.putExtra("reduce.bingo.description", persistentSettings().getBingoPromptCount() > 3);
                            }

                            activity.startActivity(intent);
                        } catch (PackageManager.NameNotFoundException e) {
                            Logger.logException(e);
                        }
                    }
                }
            } else {
                Logger.warn("Auth processor is null. Can't process authentication with type=" + authType);
                onConnectionError(new ConnectionFailure(StringResources.getString(R.string.AUTH_ERROR)));
            }
        }
    }

    private class TstAuthTask extends BaseActivity<Activity>.ItemLoader {
        private TstAuthRequest request;

        private TstAuthTask() {
        }

        void begin(TstAuthRequest tstRequest) {
            request = tstRequest;
            start();
        }

        @Override
        protected void prepare() {
        }

        @Override
        public void onStop() {
        }


        @Override
        public void perform() {
            final AuthTokenList availableTokens = appInstance.getAuthTokens();
            Activity activity = getActivity();
            FragmentManager fragmentManager = null;
            if (activity instanceof AppCompatActivity) {
                fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
            }

            // Without an AppCompatActivity there is no fragment manager for the dialog, so the
            // available tokens are copied into a new list and delivered at once.
            if (fragmentManager == null) {
                Logger.warn("TST auth requested while activity is wrong or missing! Attempt to fallback to RO:" + activity);
                final AuthTokenList tokens = new AuthTokenList();
                TokenUtils.copyTokens(availableTokens, tokens);
                request.deliver(tokens);
                finishTask();
            } else {
                // The dialog is given availableTokens.copy() rather than the list itself.
                AuthTokenList available = availableTokens.copy();
                final TokenAuthDialog dialog = new TokenAuthDialog(available, fragmentManager) {
                    @Override
                    public void onResult(LoginResult loginResult) {
                        control().getDispatchConnection().getTracker().clear();
                        AuthTokenList result;
                        // A null or empty result, or one with no tokens, delivers an empty list
                        // and is logged as a failure with no fallback.
                        if (LoginResult.isEmptyResult(loginResult) || loginResult.getTokens().isEmpty()) {
                            result = new AuthTokenList();
                        } else {
                            result = loginResult.getTokens();
                        }

                        if (result.isEmpty()) {
                            Logger.warn("User failed to provide fingerprint and no fallbacks to PST available! TST:");
                        }

                        request.deliver(result);
                        finishTask();
                    }
                };

                // Port, key id and token from the request's params configure the dialog before
                // AppInstance shows it.
                TstParams params = request.getParams();
                dialog.setPort(params.getPort());
                dialog.setKeyId(params.getKeyId());
                dialog.setToken(params.getToken());
                appInstance.showAuthDialog(dialog);
            }
        }

        private void finishTask() {
            // Both delivery paths end here, clearing the dispatch tracker and finishing the task.
            Control.getInstance().getDispatchConnection().getTracker().clear();
            finish();
        }
    }

    private class LoginErrorHandler extends BaseActivity<Activity>.ItemLoader {
        private boolean retry;
        private ConnectionFailure failure;

        private LoginErrorHandler() {
        }

        /**
         * The new state is assigned on the task runner and refresh, prepare and refreshUi then run
         * there, so the loader sees this failure.
         */
        void show(ConnectionFailure error, boolean retry) {
            final boolean retryFlag = retry;
            final ConnectionFailure failure = error;
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    LoginController.LoginErrorHandler.this.retry = retryFlag;
                    LoginController.LoginErrorHandler.this.failure = failure;
                    refresh();
                    prepare();
                    refreshUi();
                }
            };
            TaskRunner.getInstance().post(task);
        }


        @Override
        protected void onLoad() {
            // Only retryable failures get an alert or prompt. Every failure still removes dialog
            // 126 below.
            if (failure != null && failure.isRetryable()) {
                String message = failure.getMessage();

                // A message containing "Locked Out" is replaced by a localized text.
                if (message.contains("Locked Out")) {
                    message = StringResources.getString(R.string.LOGIN_FAILED_1);
                }

                // When the host requires SSL the user is asked to switch to it; otherwise the user
                // is asked to allow non-SSL. Either confirm reconnects.
                if (failure == LoginErrorCode.SSL_CONFIRM_REQUIRED) {
                    ConnectionAddress connAddr = AppInstance.getInstance().getConnectionAddress(ConnectionTarget.PRIMARY);
                    if (AppPersistentSettings.isSslRequired(connAddr.getHost())) {
                        sslConfirmDialog.showPrompt();
                    } else {
                        nonSslConfirmDialog.showPrompt();
                    }
                } else if (failure == LoginErrorCode.TST_SWITCH_REQUIRED) {
                    LogoutNotifier.notifyLogout(LogoutReason.TST_ST_EXPIRED);
                    AppInstance.getInstance().connectWith(loginResult, ConnectionTarget.PRIMARY);
                } else {
                    alertHandler.showFailure(failure);
                    // Other failures show an alert whose action closes the auth screen according
                    // to retry.
                    alertHandler.showWithAction(message, new Runnable() {
                        @Override
                        public void run() {
                            AuthActivity activity = getActivity() instanceof AuthActivity ? (AuthActivity) getActivity() : null;
                            if (activity != null) {
                                activity.finishIf(retry);
                            }
                        }
                    });
                }
            }

            postToUi(new Runnable() {
                @Override
                public void run() {
                    Activity activity = BaseActivityDelegate.getCurrentActivity();

                    if (activity != null) {
                        // Dialog 126 is the token-list dialog that SecondFactorAuthTask may have
                        // shown.
                        activity.removeDialog(126);
                    }
                }
            });
        }


        @Override
        public void onRun() {
            // Only a retryable failure reaches the base class's run.
            if (failure != null && failure.isRetryable()) {
                super.onRun();
            }
        }

        @Override
        public void perform() {
            AuthActivity activity = getActivity() instanceof AuthActivity ? (AuthActivity) getActivity() : null;
            if (activity != null) {
                activity.finishIf(retry);
            }
        }
    }

    private class ReconnectDialog extends BaseActivity<Activity>.ConfirmDialog {
        private ReconnectDialog() {
        }


        void show(String message) {
            setText(message);
        }

        @Override
        protected void onConfirm() {
            // Confirming clears the dispatch tracker and restarts login; cancelling logs out with
            // the competition-cancelled reason.
            Control.getInstance().getDispatchConnection().getTracker().clear();
            AppInstance.getInstance().restartLogin();
        }

        @Override
        protected void onCancel() {
            LogoutNotifier.notifyLogout(LogoutReason.COMPETITION_CANCELL);
        }
    }

    private class DailyCheckTask extends BaseActivity<Activity>.ItemLoader {
        private final Runnable startRunnable = new Runnable() {
            @Override
            public void run() {
                onLoginImpl();
            }
        };
        LoginParams params;

        private DailyCheckTask() {
        }

        /**
         * The params are stored on the task runner before refresh and prepare run there.
         */
        void begin(final LoginParams p) {
            TaskRunner.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    params = p;
                    refresh();
                    prepare();
                    refreshUi();
                }
            });
        }


        @Override
        protected void onCleanup() {
        }


        @Override
        protected void perform() {
            AppPersistentSettings settings = persistentSettings();
            long prev = settings.getLastDailyCheck();
            long now = System.currentTimeMillis();
            // the upgrade reminder is shown at most once a day
            if (now - prev > 86400000L) {
                settings.setLastDailyCheck(now);
                upgradeDialog.show(params.getUpgradeMessage(), params);
            } else {
                setTask(this);
                TaskRunner.getInstance().post(startRunnable);
            }
        }
    }

    private class UpgradeDialog extends BaseActivity<Activity>.ErrorReporter {
        private LoginParams loginParams;

        private final Runnable loginRunnable = new Runnable() {
            @Override
            public void run() {
                onLoginImpl();
            }
        };

        /**
         * The quit or upgrade button runs the default action, opens the upgrade URL and exits.
         */
        private Runnable exitRunnable = new Runnable() {
            @Override
            public void run() {
                getDefaultAction().run();
                upgradeAndExit(getLoginParams().getUpgradeUrl());
            }
        };

        /**
         * The remind button runs the default action. Then "n" continues the login on the task
         * runner and "f" exits the app.
         */
        private Runnable remindRunnable = new Runnable() {
            @Override
            public void run() {
                getDefaultAction().run();
                String upgradeType = getLoginParams().getUpgradeType();
                if ("n".equals(upgradeType)) {
                    TaskRunner.getInstance().post(loginRunnable);
                } else if ("f".equals(upgradeType)) {
                    Logger.log("forced upgrade", true);
                    justExit();
                }
            }
        };

        private UpgradeDialog() {
        }


        LoginParams getLoginParams() {
            return loginParams;
        }

        void setLoginParams(LoginParams params) {
            loginParams = params;
        }

        void show(String message, LoginParams params) {
            setLoginParams(params);
            showError(message);
        }

        @Override
        protected Dialog createDialog() {
            UpgradeAlertDialog dialog = null;
            // With no activity attached no dialog is built and null is returned.
            if (getActivity() != null) {
                // The second button reads remind-later for "n" and quit for any other type.
                int btnId = "n".equals(getLoginParams().getUpgradeType()) ? R.string.REMIND_LATER : R.string.QUIT;
                dialog = ActivityHelper.createUpgradeDialog(getActivity(), getErrorTitle(), R.string.UPGRADE, btnId, exitRunnable, remindRunnable);
            }
            return dialog;
        }
    }


}
