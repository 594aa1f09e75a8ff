package atws.shared.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import utils.Logger;

/**
 * Tells the kinds of links apart and opens the mail app.
 */
public class UrlUtils {

    public static boolean isWebScheme(String scheme) {
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public static boolean isMailScheme(String scheme) {
        return "mailto".equalsIgnoreCase(scheme);
    }

    /**
     * The link's host, null when it has none.
     */
    public static String parseHost(Uri uri) {
        String host = uri.getHost();
        return Logger.isEmpty(host) ? null : host;
    }

    public static void openMail(Context context) {
        Intent intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.error("No mail app to open");
        }
    }
}
