/*
 * Lazily creates one worker thread for cloud storage tasks, shared across the process. getInstance
 * uses double-checked locking on a volatile field, so the worker is built and started only once,
 * on the first call. submit queues work through post, and a crash of the thread is logged.
 */
package feed.events.cloud;

import utils.Logger;
import util.WorkerThread;

/**
 * Single shared worker thread that runs cloud storage tasks.
 */
public class CloudWorker extends WorkerThread {
    private static volatile CloudWorker instance;

    public static CloudWorker getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (CloudWorker.class) {
            if (instance == null) {
                instance = new CloudWorker();
            }
        }
        return instance;
    }

    private CloudWorker() {
        super("CloudStorageWorkerThread");
        startThread();
    }

    public void submit(Runnable task) {
        post(task);
    }

    @Override
    protected void onThreadCrash(Thread thread, Throwable throwable) {
        Logger.logError("Cloud Worker craashed", throwable);
    }
}
