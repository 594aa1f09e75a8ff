/*
 * Integer wheel with one extra leading item for Integer.MIN_VALUE, labelled with the "show all"
 * string. The next item carries the "hidden" label, and later items show the shifted range.
 */
package atws.shared.ui.component;

import atws.shared.AppResources.StringRes;
import atws.shared.resources.StringResources;

public class SpecialValueWheelAdapter extends IntRangeWheelAdapter {

    public SpecialValueWheelAdapter(int value, int step, int max, int min) {
        super(value, step, max, min);
    }
    
    @Override
    public int getItemCount() {
        return super.getItemCount() + 1;
    }
    
    @Override
    public void setValue(int value) {
        // Example: with min 0 and step 1, value 3 gives index 4.
        setCurrentItem(value == Integer.MIN_VALUE ? 0 : valueToIndex(value) + 1);
    }
    

    @Override
    public String getItemText(int current) {
        if(current == 0) {
            return StringResources.getString(StringRes.SHOW_ALL);
        } else if (current == 1) {
            return StringResources.getString(StringRes.HIDDEN);
        }
        return super.getItemText(current);
    }

    @Override
    protected int indexToValue(int index) {
        // Index 1 yields min itself, which is the value shown with the "hidden" label.
        return index == 0 ? Integer.MIN_VALUE : super.indexToValue(index - 1);
    }
}
