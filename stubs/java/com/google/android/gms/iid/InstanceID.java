/*
 * Stand-in for Google Play services' instance id (not served by Maven Central). A registration token is made for each
 * sender id on the first request and kept in the app's preferences, so later requests give the same token. A pushed
 * message reaches the app through GcmListenerService. Built with the app; see README.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {

    private final SharedPreferences m_prefs;

    private InstanceID(Context context) {
        m_prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }

    /**
     * The token of this app instance for the sender and scope.
     */
    public synchronized String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        String key = authorizedEntity + "|" + scope;
        String token = m_prefs.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "") + ":" + authorizedEntity;
            m_prefs.edit().putString(key, token).apply();
        }
        return token;
    }
}
