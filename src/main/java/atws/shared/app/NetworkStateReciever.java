/*
 * Reacts to connectivity broadcasts by telling ConnectionMonitor whether the network is usable.
 * When it is not, it disconnects the dispatch connection with the connection-lost message. The
 * network counts as unusable when the broadcast reports no connectivity, or when an app state
 * exists and is inactive. The active network is only logged and does not affect the decision, and
 * other broadcast actions are ignored.
 */
package atws.shared.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import account2.Control;

import utils.Logger;

import com.connection.connect.Connection;

import connection.ConnectionMonitor;

import text.MessageLookup;

public class NetworkStateReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

            boolean hasCoverage;
            // A missing app state counts as having coverage; only an existing, inactive state
            // clears it.
            if (AppUtils.getAppState() != null && !AppUtils.getAppState().isActive()) {
                hasCoverage = false;
            } else {
                hasCoverage = true;
            }


            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null) {
                boolean isConnected = ni.isConnected();
                NetworkInfo.State state = ni.getState();
                Logger.logInfo(
                        "ConnectionStateChanged Network=" + ni.getTypeName() +
                                ":" + ni.getSubtypeName() +
                                ";state=" + state +
                                ";noConnectivity=" + noConnectivity +
                                "; isConnected=" + isConnected +
                                "; hasCoverage=" + hasCoverage, true);
            }

            // An inactive app on a working network still counts as unavailable, so it disconnects
            // too.
            boolean networkNotAvailable = noConnectivity || !hasCoverage;

            ConnectionMonitor.getMonitor().setConnected(!networkNotAvailable);

            if (networkNotAvailable) {
                final Connection connection = Control.getInstance().getDispatchConnection();
                // Nothing is disconnected when no dispatch connection exists.
                if (connection != null) {
                    connection.disconnect(MessageLookup.getMessage(MessageLookup.CONNECTION_LOST_KEY));
                }
            }
        }
    }
}
