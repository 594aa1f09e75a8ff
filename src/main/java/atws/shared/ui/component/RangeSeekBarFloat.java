/*
 * A float version of RangeSeekBar. Its layout constructor sets a fixed range and a preset
 * selection.
 */
package atws.shared.ui.component;

import android.content.Context;
import android.util.AttributeSet;

public class RangeSeekBarFloat extends RangeSeekBar<Float> {

    public RangeSeekBarFloat(Context context, AttributeSet attrs) {
        // Inflating from a layout gives the range -100 to 100 with step 2. Then -50 to 60 is
        // selected.
        this(-100f, 100f, 2f, context, attrs);
        setSelectedMinValue(-50f);
        setSelectedMaxValue(60f);
    }

    public RangeSeekBarFloat(Float min, Float max, Float step, Context context) {
        super(min, max, step, context);
    }

    public RangeSeekBarFloat(Float min, Float max, Float step, Context context, AttributeSet attrs) {
        super(min, max, step, context, attrs);
    }
}
