/*
 * Debug page controller that measures heartbeat round trips. One PingThread, started on the first
 * startPinging, loops forever: while running it sends a HeartbeatRequest each interval and folds
 * each response into an immutable PingStatistics snapshot. Status text and statistics are posted
 * to the bound DebugActivity on its UI thread, and dropped when none is bound; showing the page
 * replays the latest ones. Unsubscribing pauses the loop and remembers that it was running, so the
 * next subscribe resumes it.
 */
package atws.activity.menu;

import android.app.Activity;

import utils.Logger;

import atws.activity.debug.DebugActivity;
import atws.app.SubscriptionManager;
import atws.shared.activity.base.PageType;

import account2.Control;

import connection.HeartbeatRequest;

import handlers.ResponseHandler;

import java.util.concurrent.atomic.AtomicBoolean;

import messages.FeaturesMessage;

public class DebugController extends PageType {

    private PingThread pingThread = new PingThread();

    @Override
    protected void onHide(Activity act) {
        onHideDebug((DebugActivity) act);
    }

    @Override
    protected void onShow(Activity act) {
        onShowDebug((DebugActivity) act);
    }


    public DebugController() {
        super(SubscriptionManager.DEBUG_KEY);
        SubscriptionManager.register(this);
    }

    public void setPingInterval(long interval) {
        pingThread.startPinging(interval);
    }

    public void stopPing() {
        pingThread.stopPinging();
    }

    private void showPingStatus(final String status) {
        // Null when no activity is bound, in which case the status is dropped; publishResult shows
        // it again on the next show.
        final DebugActivity activity = (DebugActivity) getBoundActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getContractView().setStatus(status);
                }
            });
        }
    }

    private void showPingResult(final PingStatistics result) {
        final DebugActivity activity = (DebugActivity) getBoundActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getContractView().showStats(result);
                }
            });
        }
    }

    protected void onShowDebug(DebugActivity debugActivity) {
        pingThread.publishResult();
    }

    protected void onHideDebug(DebugActivity debugActivity) {

    }

    @Override
    protected void onSubscribe() {
        pingThread.resumePinging();
    }

    @Override
    protected void onUnsubscribe() {
        pingThread.suspendPinging();
        // Wakes the thread from its sleep; it reports Interrupted, then Inactive on its next pass,
        // and keeps looping.
        pingThread.interrupt();
    }

    public static class PingStatistics {

        private int count;
        private long lastDelay;
        private long minDelay;
        private long maxDelay;
        private double average;

        public int getCount() {
            return count;
        }

        public long getLastDelay() {
            return lastDelay;
        }

        public double getAverage() {
            return average;
        }

        public long getMinDelay() {
            return minDelay;
        }

        public long getMaxDelay() {
            return maxDelay;
        }

        public PingStatistics() {
        }

        private PingStatistics(int originalCount, long originalDelay, double originalAverage, long originalMax, long originalMin) {
            count = originalCount;
            lastDelay = originalDelay;
            average = originalAverage;
            maxDelay = originalMax;
            minDelay = originalMin;
        }

        /**
         * Returns a new snapshot rather than changing this one. Example: count 2, average 100 and
         * a new delay of 130 give (2 × 100 + 130) / 3 = 110.0, rounded to three decimals. A min or
         * max of 0 counts as no sample yet, so the first sample sets both.
         */
        private PingStatistics addSample(long startedAt) {
            long delay = System.currentTimeMillis() - startedAt;
            int newCount = count + 1;
            double newAverage = count * average + delay;
            newAverage = Math.round(newAverage / newCount * 1000) / 1000.0;
            long minValue = delay < minDelay || minDelay == 0 ? delay : minDelay;
            long maxValue = delay > maxDelay || maxDelay == 0 ? delay : maxDelay;
            Logger.debug("Processing:" + delay + " avg:" + newAverage + " msgr:" + newCount);
            return new PingStatistics(newCount, delay, newAverage, maxValue, minValue);
        }
    }

    private class PingThread extends Thread {
        private PingStatistics statistics;
        private String status;
        private long interval;

        /**
         * Switched by the page's calls and read by the ping loop on each pass.
         */
        private AtomicBoolean running = new AtomicBoolean(false);
        /**
         * Records whether pinging was on when the page unsubscribed.
         */
        private boolean suspended;

        PingThread() {
            super("Debug Ping thread");
        }

        void startPinging(long interval) {
            setStatus("Starting");
            synchronized (this) {
                statistics = new PingStatistics();
            }
            this.interval = interval;
            running.getAndSet(true);
            // A Thread can only be started once, so later calls just change interval and running
            // on the live thread.
            if (!isAlive() && !isInterrupted()) {
                this.start();
            }
        }

        void stopPinging() {
            setStatus("Stopping");
            running.getAndSet(false);
        }

        // pinging stops while the page is unsubscribed and goes on when it subscribes again
        void suspendPinging() {
            // A second suspend keeps the flag: running is already false, but suspended stays true.
            suspended = running.getAndSet(false) || suspended;
        }

        void resumePinging() {
            // Pinging stopped with stopPinging stays stopped after a resume, because suspended is
            // then false.
            if (suspended) {
                suspended = false;
                running.set(true);
            }
        }

        @Override
        public void run() {
            while (true) {
                if (running.get()) {
                    setStatus("Ping with " + (interval / 1000.0) + " seconds interval");
                    // Captured per request, so a reply that arrives after the next ping was sent
                    // is still timed from its own send.
                    final long sentAt = System.currentTimeMillis();
                    HeartbeatRequest ping = HeartbeatRequest.create();
                    Control.getInstance().sendPingRequest(ping, new ResponseHandler() {
                        @Override
                        public void onResponse(FeaturesMessage featuresMessage) {
                            final PingStatistics result;
                            // The response can arrive on another thread, so the snapshot is
                            // replaced under the thread's monitor, the same lock startPinging uses
                            // to reset it.
                            synchronized (PingThread.this) {
                                statistics = statistics.addSample(sentAt);
                                result = statistics;
                            }
                            showPingResult(result);
                        }
                    });
                } else {
                    setStatus("Inactive");

                }
                try {
                    // Sleeps a full interval whether or not pinging is on, so a restart waits up
                    // to one interval; interval is the last value given to startPinging.
                    sleep(interval);
                } catch (InterruptedException ignored) {
                    setStatus("Interrupted");
                }
            }
        }

        private void setStatus(String status) {
            this.status = status;
            showPingStatus(status);
        }

        private void publishResult() {
            if (statistics != null) {
                showPingResult(statistics);
                showPingStatus(status);
            }
        }
    }
}
