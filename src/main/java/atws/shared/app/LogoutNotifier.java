package atws.shared.app;

import utils.Logger;

import atws.shared.services.ServiceLocator;

import account2.Control;
import account2.LogoutReason;

import com.connection.util.ConnectionFailure;

/**
 * Ends the session for a reason (a logout, a login error, a switch of connection): the connection is closed and
 * the app's login-state callback runs; a session that was logged in, unless a switch of connection logs in again at
 * once, ends as the drawer's Log out does, at the login.
 */
public class LogoutNotifier {

    public static void notifyLogout(LogoutReason reason) {
        notifyLogout(reason, false, null);
    }

    public static void notifyLogout(LogoutReason reason, boolean retry, ConnectionFailure failure) {
        Logger.log("Logout: " + reason + (failure != null ? " (" + failure + ")" : "") + (retry ? ", retry" : ""), true);
        boolean session = Control.getInstance().isWasOnline();
        Control.getInstance().logoutAndDisconnect(false);
        BaseCallback.notifyCallback();
        // an ended session that is not reconnected at once goes where Log out goes: the app starts again at its login
        if (session && reason != LogoutReason.SSL_SWITCH && reason != LogoutReason.TST_ST_EXPIRED) {
            if (!AutologoutManager.isLoggedOut()) {
                AutologoutManager.setLogoutReason(AutologoutManager.LogoutReason.OTHER_LOGOUT);
            }
            AutologoutManager.restartApp(ServiceLocator.getApplicationProvider().getApplication());
        }
    }
}
