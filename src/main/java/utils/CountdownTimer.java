package utils;

/**
 * A thread that runs an action once its delay has passed, then again every period when the period
 * is above zero, until it is cancelled (interrupted).
 */
public class CountdownTimer extends Thread {
    private final long delay;
    private final long period;
    private final Runnable action;
    private volatile boolean cancelled;

    public CountdownTimer(String name, long delay, long period, Runnable action) {
        super(name);
        this.delay = delay;
        this.period = period;
        this.action = action;
        setDaemon(true);
    }

    /** A started one-shot timer. */
    public static CountdownTimer start(String name, long delay, Runnable action) {
        CountdownTimer timer = new CountdownTimer(name, delay, 0L, action);
        timer.start();
        return timer;
    }

    public static CountdownTimer schedule(String name, long delay, Runnable action) {
        return start(name, delay, action);
    }

    public void cancel() {
        cancelled = true;
        interrupt();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(delay);
            while (!cancelled) {
                action.run();
                if (period <= 0) {
                    return;
                }
                Thread.sleep(period);
            }
        } catch (InterruptedException e) {
            cancelled = true;
        }
    }
}
