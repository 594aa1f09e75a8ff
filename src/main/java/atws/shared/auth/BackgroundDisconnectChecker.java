/*
 * Polls the active network on a background thread for a bounded time and records whether the
 * network was seen disconnected while the app was in background. start() replaces any running
 * poller, and stop() interrupts it and drops it. isDisconnected() reads the current poller's flag
 * under the same lock, so after stop() it reports false until start() runs again.
 */
package atws.shared.auth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import utils.AppLogger;

import atws.shared.app.AppState;

import com.connection.threading.NamedThread;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Watches the active network for a short while and remembers whether the connection
 * dropped while the application was in background.
 */
public class BackgroundDisconnectChecker {
    private static final AppLogger log = new AppLogger("BgDisconnect: ");
    /**
     * The current poller, guarded by this object's monitor; null before start() and after stop().
     */
    private IsNetworkConnectedThread checkerThread;

    public void start(Context context) {
        synchronized (this) {
            // Stopping first means only the newest poller's flag is ever read; the old thread's
            // result is discarded with it.
            stop();
            checkerThread = new IsNetworkConnectedThread(context);
            checkerThread.start();
        }
    }

    public void stop() {
        // The unsynchronized check skips the lock when nothing runs; the second check inside the
        // lock is the one that decides.
        if (checkerThread != null) {
            synchronized (this) {
                if (checkerThread != null) {
                    log.log("requested to stop BackgroundDisconnectChecker. interrupting IsNetworkConnectedThread...", true);
                    // The interrupt wakes the thread from its sleep or fails the loop condition,
                    // and in both cases it exits without setting the flag.
                    checkerThread.interrupt();
                    checkerThread = null;
                }
            }
        }
    }

    /**
     * Determine whether connection was dropped in background.
     *
     * @return true if the checker thread is set and saw a disconnect in background
     */
    public boolean isDisconnected() {
        synchronized (this) {
            return checkerThread != null && checkerThread.isDisconnected();
        }
    }

    private class IsNetworkConnectedThread extends NamedThread {
        private final Context context;

        /**
         * Written by the poller thread and read from other threads through isDisconnected(), so it
         * is atomic.
         */
        private AtomicBoolean disconnected = new AtomicBoolean();

        public IsNetworkConnectedThread(Context context) {
            super("isNetworkConnected thread");
            this.context = context;
        }

        /**
         * Runs at most 250 steps. Counters 0 to 10 sleep 200 ms and counters 11 to 249 sleep 500
         * ms, about 11*200 + 239*500 = 121700 ms in all. It exits early when there is no active
         * network, on a disconnect seen in background, or on interrupt.
         */
        @Override public void doRun() {
            log.log("isNetworkConnected thread started", true);
            int counter = 0;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            while (this.isAlive() && isActive() && !isInterrupted() && counter < 250) {
                log.log("running isNetworkConnected thread: step " + counter, true);
                boolean background = AppState.isInBackground();
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // No active network ends the check without setting the flag, so this case is never
                // reported as a disconnect.
                if (networkInfo == null) {
                    log.log("  NO NETWORKS - all disconnected. stop check and exit", true);
                    break;
                } else {
                    boolean isConnected = networkInfo.isConnected();
                    NetworkInfo.State networkState = networkInfo.getState();
                    NetworkInfo.DetailedState detailedState = networkInfo.getDetailedState();
                    // only a disconnect seen while in background counts
                    if (!isConnected && background) {
                        log.log(" networkInfo=" + networkInfo, true);
                        log.log("  isConnected=" + isConnected + "; networkState=" + networkState + "; detailedState=" + detailedState, true);
                        disconnected.set(true);
                        log.log("   DETECTED DISCONNECT IN BACKGROUND. stop check and exit thread", true);
                        break;
                    }
                    // after the first 10 steps poll less often
                    long sleepMillis = counter > 10 ? 500 : 200;
                    try {
                        Thread.sleep(sleepMillis);
                        counter++;
                    } catch (InterruptedException e) {
                        log.log("isNetworkConnected thread interrupted", true);
                        break;
                    }
                }
            }
            log.log("isNetworkConnected thread finished", true);
        }

        public boolean isDisconnected() {
            return disconnected.get();
        }
    }
}
