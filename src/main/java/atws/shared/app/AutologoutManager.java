/*
 * Runs the session timeout for a logged-in app that has gone to the background. checkPausedLogin
 * arms the inherited delayed timer while the app is paused, either for a short connection drop
 * followed by a later logout or for a direct logout. stop cancels the timer on return and restores
 * a dropped connection. The static logoutReason is the shared state: the timer tasks move it from
 * NONE through DROP_CONNECTION and WAITING_FOR_TOKEN_CONFIRMATION to one of the two logout values,
 * and resetLogoutState or restoreConnection set it back to NONE.
 */
package atws.shared.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import atws.shared.auth.token.SessionTokens;
import atws.shared.persistent.PersistentPrefs;
import atws.shared.services.ServiceLocator;

import auth.session.AuthSession;

import com.connection.auth2.AuthCallback;
import com.connection.auth2.TokenMap;
import com.connection.connect.ConnectionParams;

import connection.ConnectionRequest;

import account2.Control;
import control.DisconnectReason;
import account2.ErrorReason;

import utils.AppLogger;

/**
 * Manages logics of session timeout and related listeners.
 */
public class AutologoutManager extends DelayedTask {
    static final AppLogger log = new AppLogger("Autologout: ");
    /**
     * Indicates if we have "previously logged in" in "paused" state
     */
    private static volatile boolean loggedInPaused;
    /**
     * Static and volatile, so the value written by the timer tasks is what isLoggedOut,
     * getLogoutReason and the scheduling checks read.
     */
    static volatile LogoutReason logoutReason = LogoutReason.NONE;
    /**
     * Guards restartApp so the restart activity is started at most once; only resetLogoutState
     * clears it.
     */
    private static volatile boolean activityStarted = false;

    public static LogoutReason getLogoutReason() {
        return logoutReason;
    }

    public static boolean isLoggedOut() {
        // DROP_CONNECTION and WAITING_FOR_TOKEN_CONFIRMATION do not count as logged out, since
        // restoreConnection can still bring such a session back.
        return logoutReason == LogoutReason.TIMEOUT_LOGOUT ||
                logoutReason == LogoutReason.OTHER_LOGOUT;
    }

    public static void resetLogoutState() {
        logoutReason = LogoutReason.NONE;
        activityStarted = false;
    }

    public static void setLogoutReason(LogoutReason reason) {
        logoutReason = reason;
    }

    private static Control getSettings() {
        return Control.getInstance();
    }

    private static BaseClient getClient() {
        return BaseClient.getInstance();
    }

    private static boolean isSessionActive() {
        return getSettings() != null && getSettings().isLoggedIn();
    }

    private static boolean isAccountFlagged() {
        return getSettings() != null && getSettings().isAccountFlagged();
    }

    private static Application getApplication() {
        return ServiceLocator.getApplicationProvider().getApplication();
    }

    private static PersistentPrefs getPersistentStorage() {
        return ServiceLocator.getPersistentStorage();
    }

    public enum LogoutReason {
        NONE,
        TIMEOUT_LOGOUT,
        OTHER_LOGOUT,
        DROP_CONNECTION,
        WAITING_FOR_TOKEN_CONFIRMATION
    }

    /**
     * Schedules the autologout or the connection drop timer while the app is in "paused" state.
     */
    public synchronized void checkPausedLogin() {
        // Set before any early return, so a later start or onLoggedInPaused call repeats this
        // check, for example when a login was still in progress here.
        loggedInPaused = true;
        // Only one countdown at a time: a repeated pause notification leaves a running timer
        // untouched.
        if (isScheduled()) {
            return;
        }

        BaseClient client = getClient();
        // No timer is armed without a logged-in session, for a flagged account, without a client,
        // during a login or while the app exits.
        if (!isSessionActive()
                || isAccountFlagged()
                || client == null
                || client.isLoggingIn()
                || Control.isExiting()) {
            return;
        }

        // The drop path needs the read-only state to allow dropping and the client to allow SSO;
        // otherwise the full timeout leads straight to logout with no offset.
        if (getSettings().getReadOnlyState() != null && getSettings().getReadOnlyState().isDropConnectionAllowed() && client.isSsoAllowed()) {
            scheduleConnectionDrop();
        } else {
            scheduleLogout(client, 0);
        }
    }

    /**
     * A new session starts: no logout reason yet; a login while the app was in the background arms the timer.
     */
    public void start() {
        resetLogoutState();
        onLoggedInPaused();
    }

    /**
     * Starts the check again when login happened in "paused" state and nothing is scheduled yet.
     */
    public void onLoggedInPaused() {
        if (loggedInPaused) {
            // Skipped once any reason is set, so a dropped or logged-out session is not re-armed
            // here.
            if (!isScheduled() && logoutReason == LogoutReason.NONE) {
                log.log("Logged in in paused state!", true);
                checkPausedLogin();
            }
        }
    }

    /**
     * delta in milliseconds is subtracted from the timeout; the drop path passes 4000 for its own
     * 4 second delay, e.g. a 15 minute timeout gives 900000 - 4000 = 896000 ms.
     */
    private void scheduleLogout(final BaseClient client, long delta) {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                // After a drop the session survives only if token auth or read-only access is
                // possible; otherwise this is a plain timeout logout.
                if (logoutReason == LogoutReason.DROP_CONNECTION) {
                    if (!canUseTokenAuth(client) && !isReadOnlyAllowed(client)) {
                        logout(false);
                        return;
                    }
                    // Marks the pending token request, so isLoggedOut stays false and
                    // onLoggedInPaused does not re-arm the timer meanwhile.
                    logoutReason = LogoutReason.WAITING_FOR_TOKEN_CONFIRMATION;
                    log.log("Allowed to use RO(PST) or TST", true);

                    final AuthSession authSession = client.getCurrentUser();
                    client.getTokenAuthenticator().requestTokens(new AuthCallback() {
                        @Override
                        public void onTokens(TokenMap tokens) {
                            // An empty map means no token was supplied; this case and a failed
                            // authorize both end as OTHER_LOGOUT instead of TIMEOUT_LOGOUT.
                            if (tokens.isEmpty()) {
                                log.log("User failed to provide token auth! Log out!", true);
                                logout(true);
                                return;
                            }
                            log.log("Switching to token auth " + tokens, true);
                            if (authSession.authorize(tokens)) {
                                restoreConnection();
                            } else {
                                logout(true);
                            }
                        }

                        @Override
                        public ConnectionParams getConnectionParams() {
                            return authSession.getLoginData();
                        }
                    });
                } else {
                    logout(false);
                }
            }

            // true records OTHER_LOGOUT and false TIMEOUT_LOGOUT; both post the same AUTO_LOGOUT
            // connection event.
            void logout(boolean reliability) {
                log.log("By timer", true);
                logoutReason = reliability ? LogoutReason.OTHER_LOGOUT : LogoutReason.TIMEOUT_LOGOUT;
                ConnectionEvent.post(DisconnectReason.AUTO_LOGOUT, false, ErrorReason.UNKNOWN);
            }
        };

        // Guest and demo users take the token timeout as is, other SSO users honour
        // timeoutOverride through getTimeoutMinutes, and any other client gets no timer.
        if (client.isGuestUser() || client.isDemoUser()) {
            schedule(SessionTokens.timeoutMinutes * 60000L - delta, task);
        } else if (client.isSsoAllowed()) {
            schedule(getTimeoutMinutes() * 60000L - delta, task);
        }
    }

    private void scheduleConnectionDrop() {
        Runnable task = new Runnable() {
            @Override
            public void run() {
                log.log("Connection dropped by timer", true);
                // Set before the reconnect so that stop restores the connection if the app returns
                // before the logout fires.
                logoutReason = LogoutReason.DROP_CONNECTION;
                ServiceLocator.getDropNotifier().notifyDrop();

                BaseClient client = getClient();
                // A session-limited client gets no logout countdown after the drop.
                if (!client.isSessionLimited()) {
                    scheduleLogout(client, 4000);
                }

                BaseClient.getInstance().getSessionTokens().clearSession();

                ThreadHelper.getInstance().runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        getSettings().getDispatchConnection().reconnect();
                    }
                });
            }
        };

        log.log("Connection drop timer set for 4 sec", true);
        schedule(4000, task);
        // Also posts a check after the same 4000 ms that runs the task through runIfDue once it is
        // due.
        AppState.postDelayed(new Runnable() {
            @Override
            public void run() {
                runIfDue();
            }
        }, 4000);
    }

    /**
     * Token auth needs SSO, an unlimited session, stored permission for session reuse and enabled
     * user settings.
     */
    static boolean canUseTokenAuth(BaseClient client) {
        return client.isSsoAllowed()
                && !client.isSessionLimited()
                && getPersistentStorage().isAllowedSessionReuse()
                && getPersistentStorage().getUserSettings().isEnabled();
    }

    static boolean isReadOnlyAllowed(BaseClient client) {
        return client.isSsoAllowed() && client.getTokenManager().isReady();
    }

    /**
     * Stops the timer and restores a dropped connection.
     */
    @Override
    public void stop() {
        // Cleared first so onLoggedInPaused does not re-arm the timer once the app has resumed.
        loggedInPaused = false;
        super.stop();

        // Only a drop is undone here; a pending token confirmation or a finished logout is left as
        // it is.
        if (logoutReason == LogoutReason.DROP_CONNECTION) {
            restoreConnection();
        }
    }

    final void restoreConnection() {
        // Reset before the check, so the reason becomes NONE even when the connection is still up
        // and no RESTORE is sent.
        logoutReason = LogoutReason.NONE;
        if (!getSettings().getDispatchConnection().isConnected()) {
            getClient().sendRequest(ConnectionRequest.create(null, "RESTORE", 0));
        }
    }

    private static Intent createRestartIntent() {
        Intent intent = new Intent(getApplication(), ServiceLocator.getActivityClassProvider().getActivityClass());
        // NEW_TASK lets a non-activity context start it; CLEAR_TOP removes the activities above an
        // existing instance.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction(Intent.ACTION_MAIN);
        return intent;
    }

    /**
     * Starts the activity only once until the logout state is reset.
     */
    public static void restartApp(Context context) {
        if (!activityStarted) {
            activityStarted = true;
            context.startActivity(createRestartIntent());
        }
    }

    // in minutes
    public static Integer timeoutOverride = null;

    public static int getTimeoutMinutes() {
        // A null override falls back to the token timeout truncated to int; an override of 5
        // yields 5 minutes, which scheduleLogout turns into 300000 ms.
        return timeoutOverride == null ? (int) SessionTokens.timeoutMinutes : timeoutOverride;
    }
}
