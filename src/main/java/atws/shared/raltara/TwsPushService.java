/*
 * Runs the push service on top of PushService. It supplies the shared TwsPushConnection config and
 * a server address built from the stored server host and client id. Each incoming push message
 * goes to PushSubscriptionManager, which records it on the UI thread and notifies listeners;
 * redirects are only logged.
 */
package atws.shared.raltara;

import android.content.Intent;

import utils.Logger;

import atws.shared.persistent.AppPersistentSettings;
import atws.shared.raltara.ui.PushSubscriptionManager;

import com.connection.connect.ConnectionConfig;
import com.raltara.service.PushMessage;
import com.raltara.service.PushService;
import com.raltara.service.ServerAddress;

public class TwsPushService extends PushService {
    @Override
    protected ConnectionConfig getConnectionConfig() {
        return TwsPushConnection.getConnection(this);
    }

    @Override
    protected void onRedirect(String host) {
        logMessage("redirectToPeer:" + host, true);
    }

    @Override
    protected void onMessage(PushMessage message) {
        // addSubscription posts its work to the UI thread, so this returns before any listener has
        // seen the message.
        PushSubscriptionManager.getInstance().addSubscription(message);
    }

    @Override
    protected ServerAddress loadSettings() {
        // Built from the persisted settings on every call rather than cached, so a changed host or
        // client id is picked up the next time it is loaded.
        final ServerAddress result = ServerAddress.create(AppPersistentSettings.instance.getServerHost(), AppPersistentSettings.instance.getClientId());

        return result;
    }

    public static boolean started = false;

    /**
     * The login options show the push service's farm row while this is set (named only by its letter).
     */
    public static boolean a;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A stored crash flag forces a one-time crash of the service
        if (Logger.isNotEmpty(AppPersistentSettings.instance.getString("IB.PUSH.CRASH.IT"))) {
            AppPersistentSettings.instance.remove("IB.PUSH.CRASH.IT");
            Class c = null;
            c.toString();
        }
        return super.onStartCommand(intent, flags, startId);
    }


}
