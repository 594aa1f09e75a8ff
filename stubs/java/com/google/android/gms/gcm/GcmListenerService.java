/*
 * Stand-in for Google Play services' GCM (not served by Maven Central): a pushed message arrives as the service's start
 * intent (action com.google.android.c2dm.intent.RECEIVE, the sender in "from", the data in the other extras) and is
 * handed to onMessageReceived. send() is Google's side: a message a server sends to a registration token is handed to
 * the listener service of the app that got the token. Built with the app; see README.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.iid.InstanceID;

import java.util.List;
import java.util.Map;

public abstract class GcmListenerService extends Service {

    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

    public void onMessageReceived(String from, Bundle data) {
    }

    /**
     * Sends the data of a sender to the app that holds the token: its service for the receive action is created and
     * started with the message. False when no app holds the token or none listens.
     */
    public static boolean send(String sender, String token, Map<String, String> data) {
        Context app = InstanceID.holder(token);
        Intent message = new Intent(ACTION_RECEIVE).putExtra("from", sender);
        List<ResolveInfo> listeners = app == null ? null : app.getPackageManager().queryIntentServices(message.setPackage(app.getPackageName()), 0);
        if (listeners == null || listeners.isEmpty()) {
            return false;
        }
        for (Map.Entry<String, String> field : data.entrySet()) {
            message.putExtra(field.getKey(), field.getValue());
        }
        try {
            Service listener = (Service) Class.forName(listeners.get(0).serviceInfo.name).newInstance();
            listener.onCreate();
            listener.onStartCommand(message, 0, 1);
            return true;
        } catch (ReflectiveOperationException e) {
            return false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && ACTION_RECEIVE.equals(intent.getAction())) {
            Bundle data = intent.getExtras() != null ? new Bundle(intent.getExtras()) : new Bundle();
            String from = data.getString("from");
            data.remove("from");
            onMessageReceived(from, data);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
