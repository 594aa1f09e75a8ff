/*
 * Detects a demo auto-login request on an Intent, either as data starting with a fixed prefix or
 * as a boolean extra, passes it on to new intents, and records the request time through
 * LoginActLogic. It also scans running tasks to tell whether this app's task holds more than one
 * activity.
 */
package atws.shared.activity.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import atws.shared.activity.login.LoginActLogic;

import java.util.List;

/**
 * Helpers for the demo auto-login flow.
 */
public class DemoLoginHelper {
    
    /**
     * Copies the demo flag from the host's launching intent onto the new intent, so the next
     * activity sees the same demo request.
     */
    public static void addDemoLoginExtra(Activity host, Intent intent) {
        if (isDemoLogin(host)) {
            intent.putExtra("atws.demo.auto.login", true);
        }
    }

    public static boolean isDemoLogin(Activity launcherActivity) {
        return isDemoLogin(launcherActivity.getIntent());
    }

    public static boolean isDemoLogin(Intent intent) {
        // A null intent is never demo; otherwise either condition is enough, for example data
        // without the prefix but with the extra set to true.
        return intent != null && ((intent.getDataString() != null && intent.getDataString().startsWith("demo.broker.example")) ||
                intent.getBooleanExtra("atws.demo.auto.login", false));
    }

    public static boolean hasOtherActivitiesInTask(Activity activity) {
        boolean rv = false;
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most 600 tasks; only tasks whose base activity belongs to this package are
        // counted.
        List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(600);

        if (!taskInfoList.isEmpty()) {
            String packageName = activity.getPackageName();

            Log.i("aTws", "Scanning running tasks. size:" + taskInfoList.size());

            for (ActivityManager.RunningTaskInfo info : taskInfoList) {
                if (packageName.equals(info.baseActivity.getPackageName())) {
                    Log.i("aTws", "Mine task found. activities count:" + info.numActivities + " running activities count:" + info.numRunning + " topActivity:" + info.topActivity);
                    // Becomes true once any matching task has more than one activity; later tasks
                    // cannot turn it back to false.
                    rv = rv || info.numActivities > 1;
                }
            }
        }

        return rv;
    }

    public static void markDemoLoginTime(Intent intent) {
        if (DemoLoginHelper.isDemoLogin(intent)) {
            Log.w("aTws", "setting demoAutoLoginRequestTime...");
            LoginActLogic.setDemoAutoLoginTime(System.currentTimeMillis());
        }
    }
}
