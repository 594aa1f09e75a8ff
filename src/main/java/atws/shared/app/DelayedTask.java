/*
 * Runs one pending Runnable after a delay, checked each time a periodic tick calls runIfDue. A
 * subclass arms it with schedule and clears it with cancel or stop. Only one task is held, and
 * scheduling again replaces it and restarts the delay. The delay is measured on
 * SystemClock.elapsedRealtime, so changes to the wall clock do not move the deadline. The
 * tickStuck switch is checked before the due check on each tick.
 */
package atws.shared.app;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import utils.Logger;

import atws.shared.AppResources;
import atws.shared.services.ServiceLocator;

public abstract class DelayedTask {

    // debug switch: on the next tick posts a notification and blocks the calling thread for ten minutes
    public static boolean tickStuck = false;
    /**
     * Null means nothing is scheduled. It is volatile because tick may run on a different thread
     * from schedule and cancel.
     */
    private volatile Runnable task;
    /**
     * Start of the delay in elapsedRealtime milliseconds, which keeps counting while the device
     * sleeps.
     */
    private long startedAt;
    private long delayMs;


    protected boolean isScheduled() {
        return task != null;
    }

    /**
     * The task is written last, so a thread that reads the new task through the volatile field
     * also sees the new start time and delay.
     */
    protected void schedule(final long delay, final Runnable task) {
        startedAt = SystemClock.elapsedRealtime();
        delayMs = delay;
        this.task = task;
    }

    protected void cancel() {
        task = null;
    }

    /**
     * The clock's tick (once a minute): runs the task if it is due.
     */
    public void tick() {
        runIfDue();
    }

    public void runIfDue() {

        if (tickStuck) {
            tickStuck = false;
            Logger.warn("Tick will be stuck");
            // Throwable is caught, which includes InterruptedException from the sleep, so the tick
            // still goes on to the normal due check afterwards.
            try {
                final Application application = ServiceLocator.getApplicationProvider().getApplication();
                final Notification notification = new NotificationCompat.Builder(application)
                        .setSmallIcon(AppResources.IconResources.ib_icon)
                        .setContentTitle("this Tick will be stuck")
                        .setContentText("this Tick will be stuck !!")
                        .setContentIntent(PendingIntent.getActivity(application, 0, new Intent(), 0))
                        .setWhen(System.currentTimeMillis())
                        .setAutoCancel(true)
                        .build();
                final NotificationManager notificationManager = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(123, notification);
                Logger.warn("notification sent");
                Thread.sleep(1000 * 60 * 10);
            } catch (Throwable e) {
                Logger.logError("error in tick stuck: " + e, e);
            }
        }

        // The field is read once into a local, so the null check and the run use the same task
        // even if cancel runs in between. For example, with a start at 1000 ms and a delay of
        // 60000, a tick at 61000 gives 60000 >= 60000 and the task runs.
        final Runnable task = this.task;
        if (task != null && SystemClock.elapsedRealtime() - startedAt >= delayMs) {
            // The task is cleared before it runs, so a task that schedules itself again from run()
            // keeps its new schedule.
            cancel();
            task.run();
        }
    }

    /**
     * Logs only when a task was actually pending. The cancel runs either way.
     */
    public void stop() {
        if (isScheduled()) {
            Logger.debug(getClass().getName() + " stop");
        }
        cancel();
    }

}
