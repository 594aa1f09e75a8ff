package atws.shared.app;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One background thread for the app's small jobs (storage writes, message processing); jobs run in the order given.
 */
public class AppExecutor {

    private static final AppExecutor s_instance = new AppExecutor();

    private final ExecutorService m_executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "AppExecutor");
        thread.setDaemon(true);
        return thread;
    });

    public static AppExecutor getInstance() {
        return s_instance;
    }

    public void execute(Runnable runnable) {
        m_executor.execute(runnable);
    }
}
