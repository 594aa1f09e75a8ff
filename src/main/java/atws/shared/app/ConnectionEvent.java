package atws.shared.app;

import account2.ErrorReason;

import control.DisconnectReason;

import utils.Logger;

/**
 * An event of the session's connection that the app acts on. An auto-logout ends the session on the worker thread:
 * the client logs out and disconnects, or, to log in again, hands over to its login.
 */
public class ConnectionEvent {

    public static void post(final DisconnectReason reason, final boolean relogin, final ErrorReason error) {
        Logger.log("ConnectionEvent: " + reason + (error != null ? " " + error : ""), true);
        AppExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                BaseClient client = BaseClient.getInstance();
                if (client == null) {
                    return;
                }
                if (relogin) {
                    client.logout(true);
                } else {
                    client.logoutAndDisconnect(reason == DisconnectReason.AUTO_LOGOUT);
                }
            }
        });
    }
}
