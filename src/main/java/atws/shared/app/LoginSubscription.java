package atws.shared.app;

import atws.shared.activity.login.AuthProvider;

/**
 * The login in progress as the screens reach it (the app's login controller): the second factor's challenge, and
 * the read-only login the user may choose instead.
 */
public interface LoginSubscription {

    void onReadOnlyLogin();

    AuthProvider getAuthProvider();
}
