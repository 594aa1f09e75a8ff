package atws.shared.activity.login;

import android.content.Context;

import login.LoginCredentials;

/**
 * Takes the credentials the demo login dialog asked for.
 */
public interface DemoLoginListener {

    void onCredentials(LoginCredentials credentials);

    Context getContext();
}
