package atws.shared.activity.login;

import android.content.Context;

/**
 * Handles a tap on the sign-up link of the login screen.
 */
public interface SignUpHandler {

    void handleSignUpLink(String url, Context context);
}
