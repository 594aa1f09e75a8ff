/*
 * Parcelable carrier for an integer wheel's minimum, step, initial current value and maximum, plus
 * the base fragment tag and title. The shorter constructors default the initial current value to
 * the step, and the four-argument one also defaults the maximum to Integer.MAX_VALUE. The parcel
 * constructor reads the two base strings and then four ints, in the order writeToParcel writes
 * them.
 */
package atws.shared.activity.wheeleditor;

import android.os.Parcel;
import android.os.Parcelable;

public class IntegerInitValues extends BaseInitValues {

    private final int minValue;
    private final int stepValue;
    private final int initialCurrentValue;
    private final int maxValue;

    public int getStepValue() {
        return stepValue;
    }

    public int getMinValue() {
        return minValue;
    }

    public int getInitialCurrentValue() {
        return initialCurrentValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    public IntegerInitValues(String aFragmentTag, String aWheelTitle, int aMinValue, int aStepValue) {
        // For example, (tag, title, 0, 5) gives minimum 0, step 5, initial current value 5 and
        // maximum Integer.MAX_VALUE.
        this(aFragmentTag, aWheelTitle, aMinValue, aStepValue, aStepValue, Integer.MAX_VALUE);
    }

    public IntegerInitValues(String aFragmentTag, String aWheelTitle, int aMinValue, int aStepValue, int aMaxValue) {
        // Keeps the given maximum but still uses the step as the initial current value.
        this(aFragmentTag, aWheelTitle, aMinValue, aStepValue, aStepValue, aMaxValue);
    }

    public IntegerInitValues(String aFragmentTag, String aWheelTitle, int aMinValue, int aStepValue, int aInitialCurValue, int aMaxValue) {
        super(aFragmentTag, aWheelTitle);
        minValue = aMinValue;
        stepValue = aStepValue;
        initialCurrentValue = aInitialCurValue;
        maxValue = aMaxValue;
    }

    private IntegerInitValues(Parcel in) {
        // Read order must match writeToParcel exactly: the base strings, then minimum, step,
        // initial current value and maximum; any mismatch shifts every later field.
        super(in.readString(), in.readString());
        minValue = in.readInt();
        stepValue = in.readInt();
        initialCurrentValue = in.readInt();
        maxValue = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(minValue);
        parcel.writeInt(stepValue);
        parcel.writeInt(initialCurrentValue);
        parcel.writeInt(maxValue);
    }

    /**
     * Required by Android Parcelable; used when the object is rebuilt from an Intent extra.
     */
    public static final Parcelable.Creator<IntegerInitValues> CREATOR = new Parcelable.Creator<IntegerInitValues>() {
        @Override
        public IntegerInitValues createFromParcel(Parcel parcel) {
            return new IntegerInitValues(parcel);
        }

        @Override
        public IntegerInitValues[] newArray(int size) {
            return new IntegerInitValues[size];
        }
    };
}
