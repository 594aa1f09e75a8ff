/*
 * Stand-in for Google Play services' instance id (not served by Maven Central). A registration token is made for each
 * sender id on the first request and kept in the app's preferences, so later requests give the same token. A pushed
 * message reaches the app through GcmListenerService: a message sent to a token goes to the app that got it (holder).
 * Built with the app; see README.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class InstanceID {

    private static final Map<String, Context> HOLDERS = new ConcurrentHashMap<>();
    private final Context m_context;
    private final SharedPreferences m_prefs;

    private InstanceID(Context context) {
        m_context = context;
        m_prefs = context.getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
    }

    /** The app that got the token, null for a token never given. */
    public static Context holder(String token) {
        return HOLDERS.get(token);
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
        HOLDERS.put(token, m_context);
        return token;
    }
}
