/*
 * Calls onRepeat again and again while a view is held, faster the longer it is held and the
 * farther the finger drifts outside the view. A press schedules a RepeatTask on a timer shared by
 * all instances, running every 100 ms after a 250 ms delay. The task counts its runs and posts
 * onRepeat to the view once every interval+1 runs. Release or cancel stops the task and sets
 * released, so repeats already posted are skipped.
 */
package atws.shared.ui;

import android.graphics.Rect;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import utils.Logger;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public abstract class RepeatableTouchListener implements View.OnTouchListener {
    /**
     * Instances share one timer thread while any of them still holds it; once none does,
     * obtainTimer creates a new one.
     */
    private static WeakReference<Timer> sharedTimer;

    private final Timer timer;
    private RepeatTask repeatTask;
    /**
     * Static and computed once, from the display metrics of the first touched view: 200 dp
     * converted to pixels.
     */
    private static int maxDistance = -1;
    private boolean released;
    private Rect hitRect = new Rect();

    private static Timer obtainTimer() {
        if (sharedTimer != null) {
            Timer timer = sharedTimer.get();
            if (timer != null) {
                return timer;
            }
        }

        Timer timer = new Timer("Repeatable touch listener", true);
        sharedTimer = new WeakReference<Timer>(timer);
        return timer;
    }

    /**
     * Returns 0 when x lies inside the range, otherwise its distance to the nearer end; for the
     * range 10 to 50 and x 70, hdiff is 20 and ldiff is -60, so the result is 20.
     */
    private int distanceToRange(int low, int high, int x) {
        int ldiff = low - x;
        int hdiff = x - high;
        if (ldiff < 0 && hdiff < 0) {
            return 0;
        }
        if (ldiff > 0 && hdiff > 0) {
            return Math.min(ldiff, hdiff);
        }
        return Math.max(ldiff, hdiff);
    }

    private int distanceToRect(Rect r, int x, int y) {
        int xdist = distanceToRange(r.left, r.right, x);
        int ydist = distanceToRange(r.top, r.bottom, y);
        return (int) Math.sqrt(xdist * xdist + ydist * ydist);
    }

    public RepeatableTouchListener() {
        this.timer = obtainTimer();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // After a press has started, the listener still handles events for a hidden view, so
        // releasing the finger can stop the repeats.
        if (v.getVisibility() == View.VISIBLE || (repeatTask != null && event.getAction() != MotionEvent.ACTION_DOWN)) {
            if (maxDistance == -1) {
                maxDistance = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, v.getResources().getDisplayMetrics());
            }
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    released = false;
                    if (repeatTask != null) {
                        repeatTask.cancel();
                    }
                    repeatTask = new RepeatTask(v, 5, true);
                    timer.schedule(repeatTask, 250, 100);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    released = true;
                    repeatTask.cancel();
                    break;
                case MotionEvent.ACTION_MOVE:
                    released = false;
                    v.getHitRect(hitRect);
                    // Event coordinates are relative to the view, so the view's left and top are
                    // added to match the hit rect, which uses parent coordinates.
                    if (!hitRect.contains((int) event.getX() + v.getLeft(), (int) event.getY() + v.getTop())) {
                        if (repeatTask.accelerate) {
                            repeatTask.accelerate = false;
                        }
                        // the farther the finger is outside the view, the shorter the repeat interval
                        int dist = distanceToRect(hitRect, (int) event.getX() + v.getLeft(), (int) event.getY() + v.getTop());
                        if (dist == 0) {
                            // A point on the right or bottom edge lies outside the hit rect yet at
                            // distance 0, so it is treated as 1 to avoid dividing by zero.
                            dist = 1;
                        }
                        // With maxDistance at 400 px, 100 px away gives 4, 400 px gives 1, 50 px
                        // gives 8 capped to 5, and more than 400 px gives 0, which repeats on
                        // every run.
                        int interval = Math.min(maxDistance / dist, 5);
                        if (repeatTask.interval != interval) {
                            repeatTask.interval = interval;
                        }
                    }
                    break;
                default:
                    released = true;
                    repeatTask.cancel();
                    Logger.warn("Unexpected MotionEvent.getAction() = " + event.getAction() + " arrived.");
                    break;
            }
        }
        // The event is never consumed, so the view's own touch handling still runs.
        return false;
    }

    public abstract void onRepeat(View v);

    private class RepeatTask extends TimerTask {
        public volatile int interval;
        public volatile boolean accelerate;
        private final View view;
        private int ticks = 0;

        public RepeatTask(View view, int initialInterval, boolean accelerate) {
            this.view = view;
            interval = initialInterval;
            this.accelerate = accelerate;
        }

        @Override
        public void run() {
            // With interval 5 the first repeat comes on the sixth run, 750 ms after the press;
            // acceleration then cuts the gap by 100 ms per repeat (500, 400, 300, 200) down to 100
            // ms.
            if (ticks++ >= interval) {
                ticks = 0;
                if (accelerate) {
                    interval = Math.max(interval - 1, 0);
                }
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!released) {
                            onRepeat(view);
                        }
                    }
                });
            }
        }
    }
}
