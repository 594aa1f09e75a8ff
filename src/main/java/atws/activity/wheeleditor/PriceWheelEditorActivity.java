/*
 * Edits a price on a wheel the same way the integer editor does, but with doubles. releaseChildren
 * builds the PriceWheelView, and onCreateContent configures it from PriceInitValues and two
 * optional boolean extras. The chosen price is kept in the state bundle across recreation and
 * returned under the result key on save.
 */
package atws.activity.wheeleditor;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;

import atws.shared.activity.wheeleditor.PriceInitValues;
import atws.shared.ui.component.WheelPicker;
import atws.shared.ui.component.PriceWheelView;

/**
 * Wheel editor for price values.
 */
public class PriceWheelEditorActivity extends WheelEditorActivity<Double> {

    private PriceWheelView wheel;

    @Override protected WheelPicker<Double> getContractView() {
        return wheel;
    }

    @Override
    protected void releaseChildren(ViewGroup main) {
        wheel = new PriceWheelView(main);
    }

    @Override
    protected void onCreateContent(Bundle savedInstanceState) {
        super.onCreateContent(savedInstanceState);

        final PriceInitValues values = (PriceInitValues) getRequestCode();

        double value = savedInstanceState != null ?
                savedInstanceState.getDouble("atws.activity.wheeleditor.intwheelcurvalue") :
                values.getMinValue();

        // If these extras are absent from the intent, the price is required and no 'none' choice
        // is offered.
        boolean priceRequired = getIntent().getBooleanExtra("atws.activity.wheeleditor.price.required", true);
        boolean noneAllowed = getIntent().getBooleanExtra("atws.activity.wheeleditor.none_allowed", false);

        wheel.setRange(values.getFormat(), value, values.getStepValue(), priceRequired, noneAllowed);
    }

    @Override
    protected void onSaveStateGuarded(Bundle outState) {
        outState.putDouble("atws.activity.wheeleditor.intwheelcurvalue", wheel.getPrice());
    }

    @Override
    protected void launchIntent(Intent intent) {
        intent.putExtra("atws.activity.wheeleditor.result", wheel.getPrice());
    }

    @Override
    protected boolean isValueChanged() {
        PriceInitValues initValues = (PriceInitValues) getRequestCode();
        // This is an exact double comparison with the initial minimum, so any difference, however
        // small, counts as a change and makes back or navigation show the discard dialog.
        return initValues.getMinValue() != wheel.getPrice().doubleValue();
    }
}
