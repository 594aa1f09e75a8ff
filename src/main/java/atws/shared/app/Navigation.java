package atws.shared.app;

import android.app.Activity;
import android.content.Intent;

import atws.activity.navmenu.NavMenuBlankActivity;

/**
 * Where the app goes once the dialogs after the login are closed: the drawer's screen, which opens the start page.
 */
public class Navigation {

    public static final Navigation instance = new Navigation();

    /**
     * Opens the drawer's screen with the extras the closing screen was started with.
     */
    public void openNextScreen(Activity activity, Intent intent) {
        Intent next = new Intent(activity, NavMenuBlankActivity.class);
        if (intent != null && intent.getExtras() != null) {
            next.putExtras(intent.getExtras());
        }
        activity.startActivity(next);
    }
}
