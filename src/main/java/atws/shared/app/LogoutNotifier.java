package atws.shared.app;

import utils.Logger;

import account2.Control;
import account2.LogoutReason;

import com.connection.util.ConnectionFailure;

/**
 * Ends the session for a reason (a logout, a login error, a switch of connection): the connection is closed and
 * the app's login-state callback runs.
 */
public class LogoutNotifier {

    public static void notifyLogout(LogoutReason reason) {
        notifyLogout(reason, false, null);
    }

    public static void notifyLogout(LogoutReason reason, boolean retry, ConnectionFailure failure) {
        Logger.log("Logout: " + reason + (failure != null ? " (" + failure + ")" : "") + (retry ? ", retry" : ""), true);
        Control.getInstance().logoutAndDisconnect(false);
        BaseCallback.notifyCallback();
    }
}
