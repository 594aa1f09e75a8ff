/*
 * Shows a decimal value on one wheel whose items are integer counts of a fixed step. A count
 * becomes text by multiplying it by the step, and text becomes a count again by dividing and
 * rounding. Optional decimal bounds override the integer range that the base controller supplies,
 * and an optional DecimalFormat governs both display and parsing. Static helpers parse numbers and
 * add or subtract a step within clamped limits.
 */
package atws.shared.ui.component;

import android.view.ViewGroup;

import java.text.DecimalFormat;

public class DoubleWheelPicker extends PriceWheelController {
    private final double step2;
    protected double getStep() {
        return step2;
    }    
    private Double minValue;
    private Double maxValue;

    private DecimalFormat format;

    public void setFormat(DecimalFormat format) {
        this.format = format;
    }

    public void setMinValue(Double minValue) {
        this.minValue = minValue;
    }
      
    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }
    
    
    public DoubleWheelPicker(ViewGroup container, double stepVal) {
        super(container);
        step2 = stepVal;
    }

    @Override
    protected IntRangeWheelAdapter[]  createItems(int defaultValue, int step, int maxLength, int minValue, int maxValue) {
        return buildWheels(
                defaultValue, 
                step, 
                maxLength, 
                this.minValue == null ? minValue : (int)Math.round(this.minValue / this.step2), 
                this.maxValue == null ? maxValue : (int)Math.round(this.maxValue / this.step2));
    }

    protected IntRangeWheelAdapter[] buildWheels(int defaultValue, int step, int maxLength, int minValue, int maxValue) {
        // one wheel of step counts, each shown as this picker formats it
        IntRangeWheelAdapter[] wheels = new IntRangeWheelAdapter[]{new IntRangeWheelAdapter(defaultValue, step, maxValue, minValue) {
            @Override
            protected String formatValue(int value) {
                return DoubleWheelPicker.this.formatValue(value);
            }
        }};
        //can be overrided if needed                
        return centerItems(maxLength, wheels);
    }

    protected String formatValue(int value) {
        double number = value * getStep();
        // Integer.MAX_VALUE is rendered as an empty string instead of a number.
        if (value == Integer.MAX_VALUE) {
            return "";
        }
        
        if (format != null) {
            return format.format(number);
        }
        // Without a format, Double.toString gives text such as "1.25" for count 5 and step 0.25.
        return Double.toString(number);
    }
    
    @Override
    protected int parseValue(CharSequence text, int defaultValue) {
        Double number = parseValue(text.toString().trim());
        if(number != null) {
            // Rounds to the nearest count: "1.3" with step 0.25 gives 5.2, hence 5, which is shown
            // again as 1.25.
            return (int)Math.round(number / step2);   
        }
        return defaultValue;
    }
    
    protected Double parseValue(String str) {
        return parseNumber(str, null, format);
    }
    
    public static Double parseNumber(String str, Double defaultNumber, DecimalFormat format) {
        try {
            if (format != null) {
                return format.parse(str).doubleValue();
            } 
            return Double.parseDouble(str);
        } catch(Exception ignore) {
            return defaultNumber;
        }
    }  
        
    
    //Unless forced, clamps to the band (0 or step)..(Double.MAX_VALUE - step)
    public static double addClamped(double value, double step, boolean force, boolean clamp0) {
        return clampValue(value + step, step, force, clamp0);
    }
    
    //Unless forced, clamps to the band (0 or step)..(Double.MAX_VALUE - step)
     public static double subtractClamped(double value, double step, boolean force, boolean clamp0) {
         return clampValue(value - step, step, force, clamp0);
     }

     private static double clampValue(double val, double step, boolean force, boolean clamp0) {
        if (!force) {        
            if (clamp0) {
                // Worked case: subtracting 0.25 from 0.1 gives -0.15, which becomes 0 with clamp0
                // and 0.25 without it.
                val = Math.min(Double.MAX_VALUE - step, Math.max(val, 0));
            } else { 
                val = Math.min(Double.MAX_VALUE - step, Math.max(val, step));
            }
        } 
        return val;        
    }          
}
