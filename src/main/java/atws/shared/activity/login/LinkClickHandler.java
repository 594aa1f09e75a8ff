package atws.shared.activity.login;

import android.content.Context;

/**
 * Takes the clicks on the links of the login screen's sign-up text (the sign-up handler of its view).
 */
public interface LinkClickHandler extends SignUpHandler {

    void onLinkClick(String link, Context context);

    @Override
    default void handleSignUpLink(String url, Context context) {
        onLinkClick(url, context);
    }
}
