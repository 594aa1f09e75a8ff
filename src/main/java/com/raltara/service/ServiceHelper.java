/*
 * Static helpers that start a PushService subclass through an explicit Intent, and check whether a
 * given service class is running by scanning ActivityManager's list of running services.
 */
package com.raltara.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import utils.Logger;

public class ServiceHelper {
    static Intent createStartIntent(Context context, Class<? extends PushService> cls) {
        return new Intent(context, cls).addFlags(268435456);
    }

    static void startPushService(Context context, Class<? extends PushService> serviceClass) {
        Intent intent = createStartIntent(context, serviceClass);
        context.startService(intent);
    }

    public static boolean isServiceRunning(Context context, Class<? extends Service> cls) {
        // Asks for up to Integer.MAX_VALUE entries so the list is not cut short, and matches on
        // the fully qualified class name. The result is logged either way.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : ((ActivityManager) context.getSystemService("activity")).getRunningServices(Integer.MAX_VALUE)) {
            if (cls.getName().equals(runningServiceInfo.service.getClassName())) {
                Logger.log(cls.getName() + " is running", true);
                return true;
            }
        }
        Logger.log(cls.getName() + " is NOT running", true);
        return false;
    }

}
