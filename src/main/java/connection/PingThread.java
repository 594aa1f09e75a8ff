/*
 * Keeps a connection alive by checking how long ago the controller last recorded a message time.
 * The loop sleeps for whatever is left of the ping interval. Once a full interval has passed, it
 * starts a pong countdown and sends a heartbeat request. The heartbeat response cancels the
 * countdown through the shared pongTimer field; if the countdown runs out first, it stops this
 * thread and disconnects. destroy interrupts both the loop and any running countdown.
 */
package connection;

import utils.CountdownTimer;
import utils.Logger;
import utils.MessageBuilder;

import callback.MessageCallback;

import com.connection.thread.ThreadBase;

import account2.Control;

import messages.FeaturesMessage;

public class PingThread extends ThreadBase {
    private final long pingInterval;
    private final long pongTimeout;
    /**
     * Set by the loop and cleared by either the countdown callback or the heartbeat response
     * callback; null when no pong is awaited.
     */
    private CountdownTimer pongTimer;

    public PingThread(long pingInterval, long pongTimeout, String prefix) {
        super(prefix);
        this.pingInterval = pingInterval;
        this.pongTimeout = pongTimeout;
    }

    public void destroy() {
        Logger.info("destroying PingThread");
        if (isAlive()) {
            interrupt();
        } else {
            Logger.info(" pingThread is not alive");
        }
        // Reads the field once into a local, so the null check and the interrupt act on the same
        // timer even if a callback clears the field in between.
        CountdownTimer timer = pongTimer;
        if (timer != null && timer.isAlive()) {
            timer.interrupt();
            Logger.info(" interrupted pongTimer");
        }
    }

    @Override
    public void runLoop() {
        if (Logger.isDebugEnabled()) {
            Logger.debug("PingThread Started");
        }

        // The first sleep always lasts a full interval.
        long timeRemained = pingInterval;

        // sleepInterval returns false when interrupted, which ends the loop, for example after
        // destroy or a missed pong.
        while (isAlive() && isRunning() && sleepInterval(timeRemained)) {

            Control controller = Control.getInstance();
            long timePassed = System.currentTimeMillis() - controller.getPingTimestamp();
            // With a 30000 ms interval and a last message 12000 ms ago, timePassed is 12000, so
            // the next sleep is 18000 ms. At 30000 ms or more a ping is sent and the next sleep is
            // a full interval again.
            if (timePassed >= pingInterval) { // ping interval has passed
                Logger.info(MessageBuilder.concat((Object) "PingThread  last message was received ", Long.toString(timePassed), (Object) "ms ago, - sending ping"));
                timeRemained = pingInterval;
                // The countdown is stored before the ping goes out, so a quick response finds the
                // timer already set and can cancel it.
                pongTimer = CountdownTimer.start("pong waiter", pongTimeout, new Runnable() {
                    @Override
                    public void run() {
                        // Reached only if no response cancelled the timer; disconnecting is
                        // skipped when this thread has already stopped.
                        if (isAlive()) {
                            pongTimer = null;
                            Logger.warning(MessageBuilder.concat((Object) "no ping response received from server in ", Long.toString(pongTimeout), (Object) " ms. Dropping connection..."));
                            // Interrupting first ends the ping loop before the controller drops
                            // the connection.
                            interrupt();
                            Control.getInstance().disconnect("ping missed", true);
                        } else {
                            Logger.info("pongTimer is not alive");
                        }
                    }
                });

                sendPing();
            } else {
                timeRemained = pingInterval - timePassed;
            }
        }

        if (Logger.isDebugEnabled()) {
            Logger.debug("PingThread Terminated");
        }
    }

    private void sendPing() {
        HeartbeatRequest msg = HeartbeatRequest.create();
        Control.getInstance().sendRequestWithCallback(msg, new MessageCallback() {
            @Override
            public void onMessage(FeaturesMessage response) {
                Logger.info(MessageBuilder.join("heartbeat response: ", response));
                // A response that arrives when no countdown is set only logs a warning.
                CountdownTimer timer = pongTimer;
                if (timer != null) {
                    timer.interrupt();
                    pongTimer = null;
                } else {
                    Logger.warning("timer is not set yet");
                }
            }
        });
    }

    /**
     * Sleep for given period of time
     *
     * @return false if we've been interrupted, true otherwise
     */
    public boolean sleepInterval(long interval) {
        boolean result;
        try {
            sleep(interval);
            result = true;
        } catch (InterruptedException ex) {
            if (Logger.isDebugEnabled()) {
                Logger.debug("PingThread Interrupted");
            }

            // Sets the interrupt status again, because catching InterruptedException clears it.
            this.interrupt();
            result = false;
        }
        return result;
    }
}
