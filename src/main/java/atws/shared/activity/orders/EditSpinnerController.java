/*
 * Drives a spinner made of an edit field plus up and down buttons through an EditSpinnerHost.
 * bindListeners must run before any of this works. Typed text reaches the host through
 * setValueText on focus loss, on a text commit, before focus moves to the picker, and before every
 * step. A step itself is host.setIncreasing. Holding a button arms a Timer that starts repeating
 * after 300 ms with shrinking delays, and each step is posted to a Handler so it runs on the
 * thread that built the listener. release cancels both timers.
 */
package atws.shared.activity.orders;

import android.app.Activity;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import atws.shared.ui.component.ScaledWatermarkEditText;
import atws.shared.util.ViewUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Spinner controller with edit field and down/up buttons
 */
public class EditSpinnerController extends SpinnerController {

    private final EditSpinnerHost host;

    /**
     * One listener per direction, each with its own timer and repeat counter.
     */
    private final LongPressTouchListener upListener = new LongPressTouchListener(true);
    private final LongPressTouchListener downListener = new LongPressTouchListener(false);
    private final EditFocusListener focusListener = new EditFocusListener();
    /**
     * Only decides whether the keyboard-hide check is posted on the next focus loss; text is
     * committed either way, and the flag is reset to true at every focus loss.
     */
    private boolean commitOnFocusLost = true;

    protected EditSpinnerController(EditSpinnerHost aSpinnerHost) {
        super(aSpinnerHost);
        host = aSpinnerHost;
    }

    @Override
    protected void onStepChanged(int aNewStep) {
    }

    protected void onSpinnerFocus(Activity aActivity, View aPickerView) {
    }

    public interface EditSpinnerHost extends SpinnerHost {

        void setValueText(String aValue);

        void setIncreasing(boolean aIncreasing);

        View getUpButton();

        View getDownButton();

        EditText getEditText();

        View getTouchTarget();

        void onEditDone();
    }

    /**
     * Missing views are skipped, so a host may offer only some of the controls.
     */
    public void bindListeners() {
        View upButton = host.getUpButton();
        if (upButton != null) {
            upButton.setOnTouchListener(upListener);
        }
        View downButton = host.getDownButton();
        if (downButton != null) {
            downButton.setOnTouchListener(downListener);
        }

        EditText editText = host.getEditText();
        if (editText != null) {
            // Select-all on focus makes typing replace the current value rather than append to it.
            editText.setSelectAllOnFocus(true);
            ViewUtils.bindEditText(editText, focusListener, editText.getId(), host.getTouchTarget());
            editText.setOnFocusChangeListener(focusListener);
        }
    }

    @Override
    protected void onFocus(Activity activity, View pickerView) {
        EditText editText = host.getEditText();
        if (editText != null) {
            // Commits pending typed text before the picker takes focus, so the picker starts from
            // the edited value.
            focusListener.commitText(editText);
        }

        // onSpinnerFocus is called only when no other view currently holds focus.
        if (getFocusedView() == null) {
            onSpinnerFocus(activity, pickerView);
        }
    }

    private class EditFocusListener implements View.OnFocusChangeListener, ViewUtils.TextCommitListener {

        /**
         * A no-argument Handler binds to the looper of the thread that creates this listener.
         */
        private final Handler handler = new Handler();

        @Override
        public void onTextCommitted(EditText aView) {
            commitText(aView);
        }

        private void commitText(EditText aView) {
            host.setValueText(aView.getText().toString());
        }

        @Override
        public void onFocusChange(View view, boolean aFocused) {
            final EditText editText = (EditText) view;

            if (!aFocused) {
                if (commitOnFocusLost) {
                    // Posted, so the check runs after focus has moved; the keyboard stays up when
                    // the new focus is another ScaledWatermarkEditText.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Activity activity = host.getActivity();
                            if (activity != null && !(activity.getCurrentFocus() instanceof ScaledWatermarkEditText)) {
                                // don't hide keyboard if user is focused on another text field
                                ViewUtils.hideKeyboard(host.getView().getContext(), editText.getWindowToken());
                            }
                        }
                    });
                }
                // Resetting here makes skipNextFocusCommit affect just one focus loss.
                commitOnFocusLost = true;
                // Commits before onEditDone, so the host sees the final text when it is told
                // editing ended.
                commitText(editText);
                host.onEditDone();
            } else {
                ((EditText) view).selectAll();
            }
        }
    }

    private class LongPressTouchListener implements View.OnTouchListener {

        /**
         * Number of repeats so far in the current hold; it drives the acceleration in
         * scheduleRepeat.
         */
        private final AtomicInteger repeatCount = new AtomicInteger();
        private final Handler handler = new Handler();
        /**
         * Guards timer, which is touched both by UI touch events and by the Timer's own thread.
         */
        private final Object lock = new Object();
        private Timer timer;
        private final boolean up;

        LongPressTouchListener(boolean aUp) {
            up = aUp;
        }

        public void postStep() {
            // Timer tasks run on the Timer thread, so the actual step is handed to the Handler's
            // thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    commitAndSetValue(up);
                }
            });
        }

        @Override
        @SuppressWarnings("MagicNumber")
        public boolean onTouch(View aView, MotionEvent aEvent) {
            // Presses on hidden buttons are ignored, but release and cancel are always handled.
            // Returning false lets the view still handle the touch itself.
            if (aView.getVisibility() == View.VISIBLE || aEvent.getAction() != MotionEvent.ACTION_DOWN) {
                switch (aEvent.getAction()) {

                    case MotionEvent.ACTION_DOWN:
                        // A new press cancels any previous hold, and 300 ms later the first repeat
                        // fires with no extra delay.
                        synchronized (lock) {
                            cancelTimer();
                            timer = new Timer("Long Press-" + (up ? "UP" : "DOWN") + "-Spinner");
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    scheduleRepeat(false);
                                }
                            }, 300L);

                        }
                        break;

                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        synchronized (lock) {
                            // A non-null timer means a press was accepted; a quick tap therefore
                            // posts exactly one step, and a long hold posts one more step on
                            // release. CANCEL posts nothing.
                            if (timer != null) {
                                cancelTimer();
                                if (aEvent.getAction() == MotionEvent.ACTION_UP) {
                                    postStep();
                                }
                            }
                        }
                        break;
                }
            }
            return false;
        }

        private void cancelTimer() {
            if (timer != null) {
                timer.cancel();
                timer = null;
                // Resets acceleration so the next hold starts slow again.
                repeatCount.set(0);
            }
        }

        private void cancelAll() {
            synchronized (lock) {
                cancelTimer();
            }
        }

        @SuppressWarnings("MagicNumber")
        private void scheduleRepeat(boolean aSubsequent) {
            synchronized (lock) {
                // Once cancelled, timer is null, so a pending task's call stops the chain instead
                // of scheduling on a dead Timer.
                if (timer != null) {
                    // The first repeat has delay 0; later ones use max(50, 500 - 50n), giving n=1
                    // 450 ms, n=2 400 ms, and 50 ms from n=9 onward.
                    final int delay =
                            !aSubsequent ? 0
                                    : Math.max(50, 500 - repeatCount.incrementAndGet() * 50);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            postStep();
                            scheduleRepeat(true);
                        }
                    }, delay);
                }
            }
        }
    }

    protected void commitAndSetValue(boolean aIncreasing) {
        EditText editText = host.getEditText();
        // Commits the typed text first so the step applies to what the user typed, not to the
        // previous value.
        focusListener.commitText(editText);
        host.setIncreasing(aIncreasing);
    }

    @Override
    public void release() {
        super.release();

        // Stops any hold in progress so no step is posted after release.
        upListener.cancelAll();
        downListener.cancelAll();
    }


    protected void skipNextFocusCommit() {
        commitOnFocusLost = false;
    }
}
