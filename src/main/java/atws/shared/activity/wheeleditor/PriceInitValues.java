/*
 * Parcelable carrier for a price wheel: the base tag and title, a minimum, a price increment, and
 * an OrderRuleSet format. The format is flattened into decimals, denominator, multiplier and a
 * fractional flag, and is rebuilt on the way back. Only those four format properties survive
 * parcelling; other OrderRuleSet state is not carried over.
 */
package atws.shared.activity.wheeleditor;

import android.os.Parcel;
import android.os.Parcelable;

import account2.OrderRuleSet;

public class PriceInitValues extends BaseInitValues {

    private final OrderRuleSet m_format;
    private final double m_minValue;
    private final double m_priceIncrement;

    public double getStepValue() {
        return m_priceIncrement;
    }

    public double getMinValue() {
        return m_minValue;
    }

    public OrderRuleSet getFormat() {
        return m_format;
    }

    public PriceInitValues(String aFragmentTag, String aTitle, OrderRuleSet format, double minValue, double priceIncrement) {
        super(aFragmentTag, aTitle);
        m_format = format;
        m_minValue = minValue;
        m_priceIncrement = priceIncrement;
    }

    private PriceInitValues(Parcel in) {
        super(in.readString(), in.readString());
        m_minValue = in.readDouble();
        m_priceIncrement = in.readDouble();
        // A fresh OrderRuleSet is created because the parcel holds only its four properties; it is
        // filled through getFormat() right after assignment.
        m_format = new OrderRuleSet();
        getFormat().setDecimals(in.readInt());
        getFormat().setDenominator(in.readInt());
        getFormat().setMultiplier(in.readInt());
        // Only the byte 'y' restores a fractional format; any other byte reads as false.
        getFormat().setFractional(in.readByte() == 'y');
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeDouble(m_minValue);
        parcel.writeDouble(m_priceIncrement);
        // Format fields are written after the two doubles and in the same order the parcel
        // constructor reads them: decimals, denominator, multiplier, flag.
        parcel.writeInt(getFormat().getDecimals());
        parcel.writeInt(getFormat().getDenominator());
        parcel.writeInt(getFormat().getMultiplier());
        parcel.writeByte(getFormat().isFractional() ? (byte)'y' : (byte)'n');
    }

    public static final Parcelable.Creator<PriceInitValues> CREATOR = new Parcelable.Creator<PriceInitValues>() {
        @Override
        public PriceInitValues createFromParcel(Parcel parcel) {
            return new PriceInitValues(parcel);
        }

        @Override
        public PriceInitValues[] newArray(int size) {
            return new PriceInitValues[size];
        }
    };
}
