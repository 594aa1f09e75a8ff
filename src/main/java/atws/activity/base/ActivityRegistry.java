package atws.activity.base;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import utils.Logger;

import atws.shared.activity.base.ActivityCallback;
import atws.shared.activity.base.LaunchOptions;
import atws.shared.activity.base.NavMenuCallback;
import atws.shared.persistent.AppPersistentSettings;
import atws.shared.services.ServiceLocator;

/**
 * Navigation through a root screen: the screens above it are closed ("collapsing") until it is on
 * top again, then the waiting callback goes on from it. While collapsing, the closing screens may not
 * show content or dialogs.
 */
public class ActivityRegistry {

    private static final ActivityRegistry s_instance = new ActivityRegistry();

    private Class<? extends Activity> m_through;
    private NavMenuCallback m_callback;
    private boolean m_lifecycleRegistered;

    public static ActivityRegistry getInstance() {
        return s_instance;
    }

    public boolean isCollapsing() {
        return m_through != null;
    }

    /**
     * Closes the screens above the root screen of the given class and hands the callback the root
     * once it is shown. Nothing happens when the callback refuses the navigation.
     */
    public void openThrough(Activity activity, Class<? extends Activity> through, NavMenuCallback callback) {
        if (!callback.canNavigate(activity)) {
            Logger.log("navigation from " + activity + " refused", true);
            return;
        }
        if (!m_lifecycleRegistered) {
            activity.getApplication().registerActivityLifecycleCallbacks(new RootShownCallbacks());
            m_lifecycleRegistered = true;
        }
        m_through = through;
        m_callback = callback;
        Intent intent = new Intent(activity, through);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(intent);
    }

    /**
     * Hands the callback the source screen when it can do the work there, else opens the root screen
     * and hands it the root once it is shown.
     */
    public void launch(Activity activity, Class<? extends Activity> through, final ActivityCallback callback) {
        if (callback.canOpen(activity)) {
            callback.onOpen(activity, true);
            return;
        }
        openThrough(activity, through, new NavMenuCallback() {
            @Override
            public void onNavMenuResult(Activity root, boolean resultCancel) {
                if (!resultCancel) {
                    callback.onOpen(root, false);
                }
            }

            @Override
            public boolean canNavigate(Activity currentActivity) {
                return true;
            }
        });
    }

    /**
     * Starts the given screen again, so it is built for the session's new state.
     */
    public void launch(Activity activity, LaunchOptions options) {
        activity.recreate();
    }

    /**
     * A screen that is being closed by a collapse.
     */
    public boolean isRegistered(Activity activity) {
        return isCollapsing() && !m_through.isInstance(activity);
    }

    public boolean isAllowed(Activity activity) {
        return !isRegistered(activity);
    }

    /**
     * Navigation to the named screen is allowed unless that screen is the current one.
     */
    public static boolean isAllowed(Activity currentActivity, String className) {
        return currentActivity == null || !currentActivity.getClass().getName().equals(className);
    }

    public static boolean isActiveActivity(Activity activity, Class<?> activityClass) {
        return activity != null && activityClass != null && activityClass.isInstance(activity) && !activity.isFinishing();
    }

    /**
     * Starts the app again from its launcher, in a new task.
     */
    public static boolean handleRestart(Activity activity, AppPersistentSettings settings) {
        Intent intent = new Intent(activity, ServiceLocator.getActivityClassProvider().getActivityClass());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        return true;
    }

    private void onRootShown(Activity root) {
        NavMenuCallback callback = m_callback;
        m_through = null;
        m_callback = null;
        if (callback != null) {
            callback.onNavMenuResult(root, false);
        }
    }

    /**
     * A result handed to a screen outside onActivityResult.
     */
    public static class ActivityResult {
        private final int m_requestCode;
        private final int m_resultCode;
        private final Intent m_data;

        public ActivityResult(int requestCode, int resultCode, Intent data) {
            m_requestCode = requestCode;
            m_resultCode = resultCode;
            m_data = data;
        }

        public int getRequestCode() {
            return m_requestCode;
        }

        public int getResultCode() {
            return m_resultCode;
        }

        public Intent getData() {
            return m_data;
        }
    }

    /**
     * Ends the collapse once the root screen has resumed (posted, so its own resume runs first).
     */
    private class RootShownCallbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(final Activity activity) {
            if (m_through != null && m_through.isInstance(activity)) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        onRootShown(activity);
                    }
                });
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
