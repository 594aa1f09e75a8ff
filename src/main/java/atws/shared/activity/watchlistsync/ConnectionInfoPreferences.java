package atws.shared.activity.watchlistsync;

import android.support.v7.preference.EditTextPreference;

import atws.shared.app.BaseClient;

import auth.session.LoginData;

/**
 * The settings rows that tell the connection (read only): a, the server the app connects to; b, the server's
 * version as its login reply named it.
 */
public final class ConnectionInfoPreferences {

    private ConnectionInfoPreferences() {
    }

    public static void a(EditTextPreference preference) {
        show(preference, BaseClient.getInstance().getServerUrl());
    }

    public static void b(EditTextPreference preference) {
        LoginData data = BaseClient.getInstance().getLoginData();
        show(preference, data != null && data.getParams() != null ? data.getParams().getClientVersion() : null);
    }

    private static void show(EditTextPreference preference, String value) {
        if (preference != null) {
            preference.setEnabled(false);
            preference.setSummary(value != null ? value : "");
            preference.setText(value);
        }
    }
}
