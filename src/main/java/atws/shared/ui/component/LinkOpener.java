/*
 * Opens a link from an activity. When no application can handle it, the user sees a long toast and
 * the failing URL is logged.
 */
package atws.shared.ui.component;

import android.app.Activity;
import android.widget.Toast;

import utils.Logger;
import atws.shared.AppResources.StringRes;
import atws.shared.util.ViewUtils;

public class LinkOpener {
    public static void openLink(Activity activity, String link) {
        // tryOpenUrl reports failure by returning false.
        if (!ViewUtils.tryOpenUrl(activity, link)) {
            showLinkError(activity, link);
        }
    }

    public static void showLinkError(Activity activity, String link) {
        Toast.makeText(activity, StringRes.FAILED_TO_OPEN_LINK_NO_APPLICATION, Toast.LENGTH_LONG).show();
        Logger.error(String.format("Failed to open URL %s since no appropriate application found.", link)); 
    }
}
