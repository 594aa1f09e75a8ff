package atws.shared.app;

/**
 * Tells the app's threads apart: the main (UI) thread and the worker thread that runs the app's background jobs
 * (AppExecutor).
 */
public class ThreadHelper {

    private static final ThreadHelper s_instance = new ThreadHelper();

    public static ThreadHelper getInstance() {
        return s_instance;
    }

    public boolean isWorkerThread() {
        return "AppExecutor".equals(Thread.currentThread().getName());
    }

    public void runOnMainThread(Runnable runnable) {
        UiThread.run(runnable);
    }
}
