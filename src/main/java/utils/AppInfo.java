package utils;

import android.content.Context;
import android.content.pm.PackageManager;

import atws.shared.app.AppUtils;

/**
 * The app's version (the package's version name) and whether its texts come from the message table.
 */
public class AppInfo {

    private static final AppInfo s_instance = new AppInfo();

    public static AppInfo getInstance() {
        return s_instance;
    }

    public String getVersion() {
        Context context = AppUtils.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The app's name (its label).
     */
    public String getAppName() {
        Context context = AppUtils.getContext();
        return context != null ? context.getApplicationInfo().loadLabel(context.getPackageManager()).toString() : null;
    }

    public String getBuildVersion() {
        return getVersion();
    }

    /**
     * The message texts are read from the message table (text/messages.properties).
     */
    public boolean useMessageLookup() {
        return true;
    }
}
