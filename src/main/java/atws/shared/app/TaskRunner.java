package atws.shared.app;

/**
 * Runs the login's steps on the app's worker thread (AppExecutor), in the order posted.
 */
public class TaskRunner extends ThreadHelper {

    private static final TaskRunner s_instance = new TaskRunner();

    public static TaskRunner getInstance() {
        return s_instance;
    }

    public void post(Runnable runnable) {
        AppExecutor.getInstance().execute(runnable);
    }
}
