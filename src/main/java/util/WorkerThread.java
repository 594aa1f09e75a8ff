package util;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * One thread that runs posted tasks in order. A task that throws is reported to onThreadCrash and
 * the thread goes on with the next one.
 */
public class WorkerThread {
    private final String name;
    private final LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
    private Thread thread;

    public WorkerThread(String name) {
        this.name = name;
    }

    public synchronized void startThread() {
        if (thread != null) {
            return;
        }
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    Runnable task;
                    try {
                        task = tasks.take();
                    } catch (InterruptedException e) {
                        return;
                    }
                    try {
                        task.run();
                    } catch (Throwable t) {
                        onThreadCrash(Thread.currentThread(), t);
                    }
                }
            }
        }, name);
        thread.setDaemon(true);
        thread.start();
    }

    public void post(Runnable task) {
        tasks.add(task);
    }

    protected void onThreadCrash(Thread thread, Throwable throwable) {
    }
}
