/*
 * Shows a spending-balance panel inside a parent view. Until a balance arrives it shows a prompt
 * and a check button; once a result is accepted it shows the amount and a "last updated" label
 * instead. When the feature flag is off, the container is hidden and no controls are bound.
 * Results come in through update, which accepts only a positive timestamp with a non-empty
 * message, stores both and restarts the label updater. For English, an UpdateThread recounts
 * elapsed time every two seconds and posts new label text through AppState.post when advanceBucket
 * reports a change; other languages get a fixed clock-time label. Owners call stopTimer to end the
 * thread.
 */
package atws.activity.ibkey.debitcard;

import android.view.View;
import android.widget.TextView;

import utils.Logger;

import atws.app.R;
import atws.ibkey.model.debitcard.HowMuchCanISpendAction;
import atws.shared.app.AppState;
import atws.shared.resources.StringResources;
import atws.shared.util.ViewUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class HowMuchCanISpendPanel {

    /**
     * -1 until the first accepted result, then epoch milliseconds, since it is compared with
     * System.currentTimeMillis and wrapped in a Date.
     */
    private long updatedTime;
    private String updatedMessage;
    /**
     * Null when no updater runs, which is always the case outside English.
     */
    private UpdateThread timer;
    /**
     * Chooses between live relative text (English) and a one-time clock-time label (every other
     * language).
     */
    private boolean isEnglish;

    // controls
    private TextView howMuchLabel;
    private TextView checkButton;
    private TextView youCanSpendLabel;
    private TextView availableAmountLabel;
    private TextView updatedLabel;

    private final RefreshListener refreshListener;

    HowMuchCanISpendPanel(View parent, String defaultUpdatedMessage, long defaultUpdatedTime, RefreshListener refreshListener) {
        // Compares only language codes, so any English variant such as en_GB counts as English.
        isEnglish = Logger.isEqual(Locale.ENGLISH.getLanguage(), Locale.getDefault().getLanguage());
        updatedTime = -1;
        this.refreshListener = refreshListener;

        // When disabled, the control fields stay null and no default result is applied.
        if (!HowMuchCanISpendAction.allowHowMuchCanISpend.isEnabled(true)) {
            parent.findViewById(R.id.hmcisContainer).setVisibility(View.GONE);
        } else {
            howMuchLabel = (TextView) parent.findViewById(R.id.howMuchCanISpendLabel);
            checkButton = (TextView) parent.findViewById(R.id.checkButton);
            youCanSpendLabel = (TextView) parent.findViewById(R.id.youCanSpendLabel);
            availableAmountLabel = (TextView) parent.findViewById(R.id.availableAmount);
            updatedLabel = (TextView) parent.findViewById(R.id.updated);

            checkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The panel fetches nothing itself; the listener has to run the request and
                    // pass the result to update.
                    HowMuchCanISpendPanel.this.refreshListener.onRefresh();
                }
            });

            // Restores an earlier result, for example after recreation; a non-positive time or
            // empty message leaves the prompt and check button showing.
            applyUpdate(defaultUpdatedTime, defaultUpdatedMessage);
        }
    }

    String getUpdatedMessage() {
        return updatedMessage;
    }

    long getUpdatedTime() {
        return updatedTime;
    }

    void update(HowMuchCanISpendAction.HowMuchCanISpendResult howMuchCanISpend) {
        applyUpdate(howMuchCanISpend.getTimestamp(), howMuchCanISpend.getBalanceText());
    }

    /**
     * timeout holds the result timestamp in milliseconds. A rejected pair keeps the stored message
     * and time but still switches visibilities back to the prompt, so applyUpdate(0, "100 USD")
     * shows the check button again.
     */
    private void applyUpdate(long timeout, String message) {
        boolean updated = timeout > 0 && Logger.isNotEmpty(message);
        if (updated) {
            updatedMessage = message;
            availableAmountLabel.setText(updatedMessage);
            updatedTime = timeout;
            startTimer();
        }
        setVisibilities(updated);
    }

    private void startTimer() {
        // Stopping first keeps at most one thread posting to the label.
        stopTimer();
        if (isEnglish) {
            timer = new UpdateThread(updatedTime);
            timer.start();
        } else {
            // Outside English the label is set once with the update time as HH:mm:ss and never
            // changes afterwards.
            updatedLabel.setText(String.format(updatedOnText, timeFormat.format(new Date(updatedTime))));
        }
    }

    /**
     * Only clears the running flag, so the thread exits after its current two-second sleep and may
     * post once more.
     */
    void stopTimer() {
        if (timer != null) {
            timer.shutdown();
            timer = null;
        }
    }

    /**
     * The prompt controls and the result controls are shown in opposite states.
     */
    private void setVisibilities(boolean updated) {
        ViewUtils.setVisible((View) howMuchLabel, !updated);
        ViewUtils.setVisible((View) checkButton, !updated);
        ViewUtils.setVisible((View) youCanSpendLabel, updated);
        ViewUtils.setVisible((View) availableAmountLabel, updated);
        ViewUtils.setVisible((View) updatedLabel, updated);
    }

    /**
     * Resolved once at class initialisation, so these texts keep the language in effect when the
     * class first loaded.
     */
    private final static String updatedJustNowText = StringResources.getString(R.string.IBKEY_UPDATED_JUST_NOW);
    private final static String updatedSecondsText = StringResources.getString(R.string.IBKEY_UPDATED_X_SECONDS_AGO);
    private final static String updatedOneMinuteText = StringResources.getString(R.string.IBKEY_UPDATED_ONE_MINUTE_AGO);
    private final static String updatedMinutesText = StringResources.getString(R.string.IBKEY_UPDATED_X_MINUTES_AGO);
    private final static String updatedOnText = StringResources.getString(R.string.IBKEY_UPDATED_ON_X);

    private static final DateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

    /**
     * Maps elapsed seconds to label text; the step gives how often the text changes inside a
     * range, with 0 meaning only on entering it.
     */
    private enum ElapsedRange {
        LESS_THAN_TEN_SECONDS(0, 9, 0) {
            @Override
            String formatLabel(long timestamp) {
                return updatedJustNowText;
            }
        },
        /**
         * Step 10 yields texts for 10, 20, 30, 40 and 50 seconds.
         */
        LESS_THAN_ONE_MINUTE(10, 59, 10) {
            @Override
            String formatLabel(long timestamp) {
                // Receives the 10-second bucket, so 37 seconds elapsed shows 30.
                return String.format(updatedSecondsText, timestamp);
            }
        },
        LESS_THAN_TWO_MINUTES(60, 119, 0) {
            @Override
            String formatLabel(long timestamp) {
                return updatedOneMinuteText;
            }
        },
        /**
         * Step 60 changes the text once a minute; bucket 180 shows 3 minutes through integer
         * division.
         */
        MORE_THAN_TWO_MINUTES(119, Long.MAX_VALUE, 60) {
            @Override
            String formatLabel(long timestamp) {
                return String.format(updatedMinutesText, timestamp / 60);
            }
        };

        private long minSeconds;
        private long maxSeconds;
        private long stepSeconds;

        ElapsedRange(long min, long max, long step) {
            this.minSeconds = min;
            this.maxSeconds = max;
            this.stepSeconds = step;
        }

        boolean isInRange(long seconds) {
            return seconds >= minSeconds && seconds <= maxSeconds;
        }

        /**
         * Step 0 treats any two values as the same step. With step 10, 20 and 30 differ, while
         * with step 60, 120 and 170 both give 2.
         */
        boolean sameStep(long seconds1, long seconds2) {
            return stepSeconds == 0 || seconds1 / stepSeconds == seconds2 / stepSeconds;
        }

        abstract String formatLabel(long timestamp);

        /**
         * Returns the first match in declaration order, or null for negative seconds, e.g. when
         * the timestamp is ahead of the device clock; the UI runnable then leaves the label as it
         * is.
         */
        static ElapsedRange rangeOf(long seconds) {
            for (ElapsedRange range : values()) {
                if (range.isInRange(seconds)) {
                    return range;
                }
            }
            return null;
        }
    }

    interface RefreshListener {
        void onRefresh();
    }

    private class UpdateThread extends Thread {
        /**
         * lastRange and lastBucket are written on the worker thread and read on the UI thread,
         * both under this object's lock so they are read as a matching pair.
         */
        private ElapsedRange lastRange;
        private long lastBucket;
        private volatile boolean running = true;
        private long elapsedSeconds;
        /**
         * Runs on the UI thread via AppState.post, so it may touch updatedLabel.
         */
        private Runnable uiUpdater = new Runnable() {
            @Override
            public void run() {
                ElapsedRange range = null;
                long seconds = 0;
                synchronized (UpdateThread.this) {
                    range = lastRange;
                    seconds = lastBucket;
                }

                if (range != null) {
                    String text = range.formatLabel(seconds);
                    updatedLabel.setText(text);
                }
            }
        };

        /**
         * The clock is read only here; later passes add the sleep time instead.
         */
        UpdateThread(long timestamp) {
            if (timestamp == 0) {
                elapsedSeconds = 0;
            } else {
                elapsedSeconds = (System.currentTimeMillis() - timestamp) / 1000;
            }
        }

        @Override
        public void run() {
            try {
                // do-while runs the first check before sleeping, so the label fills at once.
                do {
                    if (advanceBucket()) {
                        AppState.post(uiUpdater);
                    }

                    sleep(2 * 1000);

                    // Advances by the nominal sleep length rather than re-reading the clock.
                    elapsedSeconds += 2;
                } while (running);
            } catch (InterruptedException e) {
                // An interrupt ends the loop and is only logged.
                Logger.logException(e);
            }
        }

        /**
         * Rounds down to a 10-second bucket (47 becomes 40) and returns true only when the range
         * or its step changes. 40 to 50 inside LESS_THAN_ONE_MINUTE changes; 60 to 70 inside
         * LESS_THAN_TWO_MINUTES does not; 120 to 130 does not (both 2 at step 60), but 180 does.
         */
        private boolean advanceBucket() {
            boolean result = false;
            long bucket = elapsedSeconds / 10 * 10;
            // lastBucket also starts at 0, so without the bucket == 0 test the very first pass
            // would never set a label; later zero buckets fail the inner check because range and
            // step match.
            if (bucket != lastBucket || bucket == 0) {
                ElapsedRange range = ElapsedRange.rangeOf(bucket);
                if (lastRange == null || lastRange != range || !range.sameStep(bucket, lastBucket)) {
                    synchronized (this) {
                        lastRange = range;
                        lastBucket = bucket;
                    }
                    result = true;
                }
            }
            return result;
        }

        private void shutdown() {
            running = false;
        }
    }
}
