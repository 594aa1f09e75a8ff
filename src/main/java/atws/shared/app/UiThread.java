package atws.shared.app;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class UiThread {

    private static final Handler s_handler = new Handler(Looper.getMainLooper());

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static void post(Runnable runnable) {
        s_handler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMs) {
        s_handler.postDelayed(runnable, delayMs);
    }

    /**
     * Runs at once when called on the UI thread, else posts.
     */
    public static void run(Runnable runnable) {
        if (isUiThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
