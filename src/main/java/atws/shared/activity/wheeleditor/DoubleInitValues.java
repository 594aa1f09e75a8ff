/*
 * Parcelable carrier for a double wheel's minimum, step, initial current value and maximum, plus
 * the fragment tag and title held by BaseInitValues. The parcel constructor reads the two base
 * strings first and then the four doubles, in the same order that writeToParcel writes them.
 */
package atws.shared.activity.wheeleditor;

import android.os.Parcel;
import android.os.Parcelable;

public class DoubleInitValues extends BaseInitValues {
    private final double minValue;
    private final double stepValue;
    private final double initialCurrentValue;
    private final double maxValue;

    public DoubleInitValues(String fragmentTag, String title, double minValueA, double step) {
        // The short form uses the step as the initial current value and Integer.MAX_VALUE, widened
        // to double, as the maximum.
        this(fragmentTag, title, minValueA, step, step, Integer.MAX_VALUE);
    }

    public DoubleInitValues(String fragmentTag, String title, double minValueA, double step, double initialCurrentValue, double maxValueA) {
        super(fragmentTag, title);
        minValue = minValueA;
        stepValue = step;
        this.initialCurrentValue = initialCurrentValue;
        maxValue = maxValueA;
    }

    private DoubleInitValues(Parcel in) {
        // Read order must mirror writeToParcel: the two base strings first, then minimum, step,
        // initial current value and maximum.
        super(in.readString(), in.readString());
        minValue = in.readDouble();
        stepValue = in.readDouble();
        initialCurrentValue = in.readDouble();
        maxValue = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeDouble(minValue);
        parcel.writeDouble(stepValue);
        parcel.writeDouble(initialCurrentValue);
        parcel.writeDouble(maxValue);
    }

    /**
     * Android rebuilds instances through this static CREATOR when the object is unparcelled, for
     * example from an Intent extra.
     */
    public static final Parcelable.Creator<DoubleInitValues> CREATOR = new Parcelable.Creator<DoubleInitValues>() {
        @Override
        public DoubleInitValues createFromParcel(Parcel in) {
            return new DoubleInitValues(in);
        }

        @Override
        public DoubleInitValues[] newArray(int size) {
            return new DoubleInitValues[size];
        }
    };
}
