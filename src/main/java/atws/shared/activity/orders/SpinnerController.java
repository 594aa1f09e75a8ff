package atws.shared.activity.orders;

import android.app.Activity;
import android.view.View;

/**
 * Drives a value picker of an order field: the picker gets the focus (onFocus) and steps the value
 * (onStepChanged) until it is released.
 */
public abstract class SpinnerController {

    /**
     * The field the picker edits.
     */
    public interface SpinnerHost {
        Activity getActivity();

        View getView();
    }

    private final SpinnerHost spinnerHost;
    private View focusedView;
    private int step;

    protected SpinnerController(SpinnerHost spinnerHost) {
        this.spinnerHost = spinnerHost;
    }

    public SpinnerHost getSpinnerHost() {
        return spinnerHost;
    }

    protected abstract void onStepChanged(int newStep);

    protected void onFocus(Activity activity, View pickerView) {
    }

    /**
     * The picker view took the focus.
     */
    public void focus(View pickerView) {
        onFocus(spinnerHost.getActivity(), pickerView);
        focusedView = pickerView;
    }

    /**
     * The picker view that has the focus; null before the first focus and after release.
     */
    protected View getFocusedView() {
        return focusedView;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        if (this.step != step) {
            this.step = step;
            onStepChanged(step);
        }
    }

    public void release() {
        focusedView = null;
    }
}
