/*
 * Carries a payment's activation method and three strings, id, code and extra, which the getters
 * and setters also expose as currency, amount and merchant. The class passes these values between
 * Android components as a Parcelable. PreauthorizeAction reads all four values to build its
 * authorization request.
 */
package atws.ibkey.model.debitcard;

import AlvoVik.ActivationMethod;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Holds payment info.
 */

public class Payment implements Parcelable {

    @Deprecated
    public ActivationMethod getActivationMethod() {
        return activationMethod;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getExtra() {
        return extra;
    }

    /**
     * The payment's currency, amount and merchant are its id, code and extra.
     */
    public String getCurrency() {
        return getId();
    }

    public String getAmount() {
        return getCode();
    }

    public String getMerchant() {
        return getExtra();
    }

    /**
     * Sets id, which is the value getCurrency returns.
     */
    public void setReference(String currency) {
        setId(currency);
    }

    public void setAmount(String amount) {
        setCode(amount);
    }

    public void setMerchant(String merchant) {
        setExtra(merchant);
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public Payment(ActivationMethod method) {
        this.activationMethod = method;
    }


    private Payment(Parcel in) {
        // The enum is restored by ordinal, so ActivationMethod's constant order must be the same
        // for writer and reader; the array must have exactly the three entries that were written.
        activationMethod = ActivationMethod.values()[in.readInt()];
        String[] strData = new String[3];
        in.readStringArray(strData);
        id = strData[0];
        code = strData[1];
        extra = strData[2];
    }

    private ActivationMethod activationMethod;
    private String id;
    private String code;
    private String extra;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Needs a non-null activation method; null strings in the array are written as null.
        dest.writeInt(activationMethod.ordinal());
        dest.writeStringArray(new String[]{id, code, extra});
    }

    public static final Parcelable.Creator<Payment> CREATOR = new Parcelable.Creator<Payment>() {
        public Payment createFromParcel(Parcel in) {
            return new Payment(in);
        }

        public Payment[] newArray(int size) {
            return new Payment[size];
        }
    };

}
