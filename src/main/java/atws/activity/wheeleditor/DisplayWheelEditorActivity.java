package atws.activity.wheeleditor;

import android.content.Intent;
import android.view.ViewGroup;

import atws.shared.ui.component.IntWheelPicker;

/**
 * Integer wheel editor whose result is null when Integer.MIN_VALUE is selected.
 */
public class DisplayWheelEditorActivity extends IntegerWheelEditorActivity {

    /**
     * Create a new wheel.
     */
    @Override
    protected void releaseChildren(ViewGroup main) {
        this.setWheel(new IntWheelPicker(main));
    }

    @Override
    protected void launchIntent(Intent intent) {
        Integer value = (Integer) getContractView().getValue();
        // Integer.MIN_VALUE on the wheel stands for no value, so it is returned as a null result
        // rather than a number.
        intent.putExtra("atws.activity.wheeleditor.result", value == Integer.MIN_VALUE ? null : value);
    }
}
