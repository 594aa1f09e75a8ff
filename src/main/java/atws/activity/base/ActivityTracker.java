package atws.activity.base;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screens created in this process, each held weakly: one is dropped once it is finished or collected.
 */
public final class ActivityTracker {
    private static final List<WeakReference<Activity>> s_activities = new CopyOnWriteArrayList<WeakReference<Activity>>();

    private ActivityTracker() {
    }

    public static void registerActivity(Activity activity) {
        for (WeakReference<Activity> ref : s_activities) {
            Activity a = ref.get();
            if (a == null || a.isFinishing() || a == activity) {
                s_activities.remove(ref);
            }
        }
        s_activities.add(new WeakReference<Activity>(activity));
    }
}
