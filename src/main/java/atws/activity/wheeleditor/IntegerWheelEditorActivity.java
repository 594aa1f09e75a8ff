/*
 * Edits an integer on a wheel. The base activity's setup calls releaseChildren to create the
 * IntegerWheelController, and then the wheel gets its start value and step from the
 * IntegerInitValues passed as an intent extra. The current value is kept in the state bundle
 * across recreation and returned under the result key on save. setWheel lets a subclass supply its
 * own controller.
 */
package atws.activity.wheeleditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import atws.shared.activity.wheeleditor.IntegerInitValues;
import atws.shared.ui.component.WheelPicker;
import atws.shared.ui.component.IntegerWheelController;

/**
 * Wheel editor for integer values.
 */
public class IntegerWheelEditorActivity extends WheelEditorActivity<Integer> {

    private IntegerWheelController wheel;

    protected void setWheel(IntegerWheelController wheelController) {
        wheel = wheelController;
    }

    @Override
    protected WheelPicker<Integer> getContractView() {
        return wheel;
    }

    /**
     * Create a wheel controller.
     */
    @Override
    protected void releaseChildren(ViewGroup main) {
        wheel = new IntegerWheelController(main);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        // This must run first, because the base setup calls releaseChildren; the wheel is
        // therefore non-null by the time setRange uses it.
        super.onCreateContent(savedInstanceState);

        final IntegerInitValues values = (IntegerInitValues) getRequestCode();
        
        // A restored value takes precedence over the initial minimum, so on first start the wheel
        // opens at getMinValue().
        int value = savedInstanceState != null ?
                savedInstanceState.getInt("atws.activity.wheeleditor.intwheelcurvalue") :
                    values.getMinValue();

        wheel.setRange(value, values.getStepValue());
    }

    @Override
    protected void onSaveStateGuarded(Bundle outState) {
        outState.putInt("atws.activity.wheeleditor.intwheelcurvalue", wheel.getValueObject());
    }

    @Override
    protected void launchIntent(Intent intent) {
        intent.putExtra("atws.activity.wheeleditor.result", wheel.getValueObject());
    }

    @Override
    protected boolean isValueChanged() {
        IntegerInitValues initValues = (IntegerInitValues) getRequestCode();
        // This compares against the initial minimum, not against a restored value, so after
        // recreation the wheel counts as changed whenever it differs from the minimum.
        return initValues.getMinValue() != wheel.getValueObject().intValue();
    }
}
