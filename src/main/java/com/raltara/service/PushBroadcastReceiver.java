/*
 * Reacts to connectivity-change and boot broadcasts by starting or stopping the push service class
 * a subclass names in getServiceClass. The service is started on a finished boot, on a
 * connectivity change with an available active network, or when no active network info exists at
 * all. An unavailable network stops it, and any other action is only logged as an error.
 */
package com.raltara.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import utils.Logger;
import com.connection.util.StringUtils;

public abstract class PushBroadcastReceiver extends BroadcastReceiver {

    private static void log(String str) {
        Logger.log("PushBroadcastReceiver" + str, true);
    }

    /**
     * Null when the ConnectivityManager service is missing or there is no active network.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        String action = intent.getAction();
        if (StringUtils.areEqual(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
            NetworkInfo info = getNetworkInfo(context);
            if (info == null) {
                log(".onReceive: No network info");
                // With no active network the service is still started; its onStartCommand checks
                // the network itself and schedules a retry.
                ServiceHelper.startPushService(context, getServiceClass());
            } else {
                Logger.info(".onReceive:" + info.toString());
                handleNetworkChange(context, info);
            }
        } else if (StringUtils.areEqual(action, Intent.ACTION_BOOT_COMPLETED)) {
            ServiceHelper.startPushService(context, getServiceClass());
        } else {
            String msg = String.format(".onReceive unknown action '%s'", action);
            Logger.error(msg);
        }
    }

    private void handleNetworkChange(final Context context, NetworkInfo info) {
        if (info.isAvailable()) {
            log(".onReceive: Network available, start service");
            ServiceHelper.startPushService(context, getServiceClass());
        } else {
            log(".onReceive: Network unavailable, stop service");
            context.stopService(new Intent(context, getServiceClass()));
        }
    }

    /**
     * Used by PushService before creating a connection; this checks isAvailable, not isConnected.
     */
    static boolean isNetworkAvailable(final Context context) {
        NetworkInfo networkInfo = getNetworkInfo(context);
        return networkInfo != null && networkInfo.isAvailable();
    }

    protected abstract Class<? extends PushService> getServiceClass();
}
