/*
 * Integer picker in which Integer.MIN_VALUE stands for "no value". A null minimum becomes it,
 * empty text parses to it, nothing is appended for it, and the single special-value wheel places
 * it on its first item.
 */
package atws.shared.ui.component;

import android.view.ViewGroup;

import utils.Logger;

public class IntWheelPicker extends IntegerWheelController {

    public IntWheelPicker(ViewGroup container) {
        super(container);
    }

    /* (non-Javadoc)
     * @see atws.shared.ui.component.IntegerWheelController#setRange(java.lang.Integer, java.lang.Integer)
     */
    @Override
    public void setRange(Integer min, Integer max) {
        super.setRange(min == null ? Integer.MIN_VALUE : min, max);
    }

    @Override
    protected void appendValue(StringBuffer buffer, int value) {
        if (value == Integer.MIN_VALUE) {
            return;
        }
        getBuffer().append(value);
    }
    
    @Override
    protected int parseValue(CharSequence text, int defaultValue) {
        String s = text.toString();
        if (Logger.isEmpty(s)) {
            return Integer.MIN_VALUE;
        }
        try {
            // Text that is not a number leaves the caller's default unchanged.
            defaultValue = Integer.parseInt(s);
        } catch (NumberFormatException expectedSometimes) { 
            //Text that is not a number keeps the default value.
        }
        return defaultValue;
    }
    
    @Override
    protected IntRangeWheelAdapter[] createItems(int defValue, int step, int maxLength, int min, int max) {
        // The wheel starts at 0 whatever min is given, and the step and maximum are passed on as
        // received.
        return new SpecialValueWheelAdapter[] {
           new SpecialValueWheelAdapter(defValue, step, max, 0) 
        };
    }
}
