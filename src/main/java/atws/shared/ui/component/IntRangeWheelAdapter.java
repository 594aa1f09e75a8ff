/*
 * Maps wheel positions to an arithmetic sequence of integers that starts at min and advances by
 * step, and formats each one as text. Position i holds min + step × i, and a value maps back to
 * its position by integer division.
 */
package atws.shared.ui.component;

public class IntRangeWheelAdapter extends WheelAdapter {
    private final int itemCount;

    private final int step;
    public int getStep() {
        return step;
    }

    private final int minValue;
    public int getMinValue() {
        return minValue;
    }

    private final int maxLength;
    
    
    public IntRangeWheelAdapter(int defValue, int step, int max, int min) {
        // A zero step is replaced with 1, so the later divisions never divide by zero.
        this.step = step != 0 ? step : 1;
        int stepToUse = this.step;
        /*for parameters:
         * min =    1
         * max =    3
         * step =   1
         * result:    1, 2, 3
         *    
         * min =     3
         * max =     1
         * step =   -1
         * result:   3, 2, 1  
         *  
         * For both itemsCount = 3 = (max - min)/step + 1
         *  
         * we take abs value to miss secondary cases 
         */
        itemCount = Math.abs((max - min)/stepToUse + 1);
        // The width is the longer of the two bounds' decimal strings, counting a minus sign.
        maxLength = Math.max(Integer.toString(max).length(), Integer.toString(min).length());
        minValue = min;
        
        // setValue can be overridden, and the override is the one that runs here during
        // construction.
        setValue(defValue);
    }
    
    public void setValue(int value){
        // Values past the end are pulled back to the last position: with min 1, step 1 and count
        // 3, value 7 gives index 6, which is kept at 2.
        setCurrentItem(Math.min(itemCount - 1, valueToIndex(value)));  
    }
    
    protected int valueToIndex(int value){
        return (value - minValue) / step;  
    }    
    
    @Override
    public String getItemText(int adapterIndex) {
        if (adapterIndex >= 0 && adapterIndex < getItemCount()) {
            return formatValue(indexToValue(adapterIndex));
        }
        return null;
    }
    
    protected String formatValue(int value) {
        // Negative values are shown one step closer to zero, so -1 reads "-0" and -2 reads "-1".
        if (value >= 0) {
            return Integer.toString(value);
        } else if (value == -1) {
            return "-0";
        } else {
            return Integer.toString(value + 1);
        }
    }    
    
    public int getValue() {
        return indexToValue(getCurrentItem());
    }
    
    protected int indexToValue(int adapterIndex) {
        return minValue + step * adapterIndex;
    }
    
    @Override
    public int getItemCount() {
        return itemCount;
    }

    @Override
    public int getMaxLength() {
        return maxLength;
    }
}
