/*
 * Keeps track of which activity is the app's root screen. It stores that activity's class name in
 * persistent settings under "ROOT_ACTIVITY" and caches it in a static field. Activities that
 * implement RootActivityProvider report their own root when recorded or on back; on back from
 * other activities, and on pause and resume, the cached root is written back. Reporting EMPTY_ROOT
 * clears the stored value. Every update is skipped until the platform is initialized.
 */
package atws.uiutil;

import storage.LoginController;
import storage.SettingsChangeListener;

import android.app.Activity;

import utils.Logger;

import atws.activity.base.RootActivityProvider;
import atws.activity.menu.AppNavigationMenu;
import atws.activity.navmenu.NavMenuBlankActivity;
import atws.app.TwsPlatform;
import atws.shared.persistent.ActivityTracker;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.persistent.UserPersistentStorage;

public class RootActivity<T extends Activity> implements SettingsChangeListener, LoginController {

    /**
     * Loaded from settings on the first getRoot; null means nothing is stored or nothing is loaded
     * yet.
     */
    private static RootActivity cachedRoot;

    // Marker root: when an activity reports it, the stored root is cleared.
    public static RootActivity EMPTY_ROOT = new RootActivity((Class<Activity>) null);

    private Class<T> activityClass;

    private static boolean isRootEnabled() {
        return TwsPlatform.isInitialized();
    }

    public RootActivity(Class<T> activityClass) {
        this.activityClass = activityClass;
    }

    public RootActivity(String className) {
        setClassName(className);
    }

    public static RootActivity<Activity> getRoot() {
        if (cachedRoot == null) {
            String className = AppPersistentSettings.instance.getString("ROOT_ACTIVITY");
            // An empty stored name gives null. A name whose class can't be found still gives a
            // root with a null class, which serializes back to an empty string.
            cachedRoot = !Logger.isNotEmpty(className) ? null : new RootActivity(className);
        }
        return cachedRoot;
    }

    public static void clearRoot() {
        cachedRoot = null;
        AppPersistentSettings.instance.putString("ROOT_ACTIVITY", "");
        logRoot("cleared");
    }

    public static void onActivityRecorded(Activity activity) {
        if (isRootEnabled()) {
            if (activity instanceof RootActivityProvider) {
                updateRoot(activity);
            }
            ActivityTracker tracker = UserPersistentStorage.getInstance();
            // The tracker is null when there is no user storage yet; then nothing is tracked.
            if (tracker != null) {
                if (AppNavigationMenu.isNavigationLocked(activity)) {
                    if (!(activity instanceof NavMenuBlankActivity)) {
                        tracker.track(activity.getClass());
                    }
                }
            }
        }
    }

    public static boolean handleBack(Activity activity) {
        if (isRootEnabled()) {
            if (activity instanceof RootActivityProvider) {
                updateRoot(activity);
            } else {
                RootActivity<Activity> root = getRoot();
                if (root != null) {
                    setRoot(root);
                }
            }
        }
        // Always true; the root handling here never blocks the back action.
        return true;
    }

    public static void checkRootOnPause() {
        if (isRootEnabled()) {
            RootActivity<Activity> root = getRoot();
            if (root != null) {
                setRoot(root);
            }
        }
    }

    public static void checkRootOnResume() {
        if (isRootEnabled()) {
            RootActivity<Activity> root = getRoot();
            if (root != null) {
                setRoot(root);
            }
        }
    }

    private static void updateRoot(Activity activity) {
        RootActivity root = ((RootActivityProvider) activity).getRoot();
        if (root == EMPTY_ROOT) {
            clearRoot();
        } else {
            setRoot(root);
        }
    }

    private static void setRoot(RootActivity root) {
        // Keeps the cache and the settings in step; a null root is stored as an empty string.
        cachedRoot = root;
        AppPersistentSettings.instance.putString("ROOT_ACTIVITY", root != null ? root.serialize() : "");
    }

    @Override
    public void setClassName(String className) {
        try {
            if (Logger.isNotEmpty(className)) {
                // An empty name leaves activityClass as it was, which is null for a new instance.
                activityClass = (Class<T>) Class.forName(className);
            }
        } catch (ClassNotFoundException cnfe) {
            Logger.warn("Unable to locate root activity class:" + className);
        }
    }

    @Override
    public String serialize() {
        String result = activityClass != null ? activityClass.getName() : "";
        logRoot("encoded:" + result);
        return result;
    }

    private static void logRoot(String message) {
        if (Logger.isDebug()) {
            Logger.debug("RootActivity: " + message);
        }
    }
}
