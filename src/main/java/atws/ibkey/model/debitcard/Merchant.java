/*
 * Turns an API debit card merchant into display data and carries it across Android parcels: the
 * raw name, a display name and a formatted expiration period. The display name is localized only
 * for a standard merchant named "standard purchase". Otherwise it is the same String object as
 * name, and isRenamed compares by reference to tell the two cases apart. Parceling keeps that
 * shared reference, so isRenamed gives the same answer after a round trip.
 */
package atws.ibkey.model.debitcard;

import AlvoVik.DebitCardMerchant;

import android.os.Parcel;
import android.os.Parcelable;

import atws.shared.resources.StringResources;
import atws.shared.AppResources.StringRes;

import utils.Logger;
import utils.TimeFormatter;

/**
 * Debit Card Merchant. Holds the merchant name and expiration information.
 *
 */

public class Merchant implements Parcelable {

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getExpiration() {
        return expiration;
    }

    public boolean isRenamed() {
        return name != displayName;
    }

    /**
     * The standard purchase (shown under its own name, described by its period only).
     */
    public boolean isStandard() {
        return isRenamed();
    }

    public String getPeriod() {
        return getExpiration();
    }

    private static String standardPurchaseName = "standard purchase";

    public Merchant(DebitCardMerchant merchant) {
        name = merchant.name;
        displayName = localizeName(merchant.name, merchant.standard);
        // timeout is scaled by 1000 and the product is computed as a long, so 3600 becomes
        // 3,600,000 before formatting.
        expiration = TimeFormatter.format(1000L * merchant.timeout);
        // A null period is only logged; the merchant is still built, with a null expiration.
        if (expiration == null) {
            Logger.error("Expiration period (timeout) is " + merchant.timeout + "ms for " + merchant.name + " merchant.");
        }
    }

    private Merchant(Parcel in) {
        name = in.readString();
        String readDisplayName = in.readString();
        expiration = in.readString();
        // A null display name means the merchant was not renamed, so name is reused as the same
        // object and isRenamed stays false.
        displayName = readDisplayName == null ? name : readDisplayName;
    }

    private String localizeName(String merchantName, boolean standardFlag) {
        // Case-insensitive match that applies only when the API marks the merchant as standard.
        if (standardFlag && standardPurchaseName.equalsIgnoreCase(merchantName)) {
            return StringResources.getString(StringRes.IBKEY_DEBITCARD_MERCHANT_STANDARD);
        }
        return merchantName;
    }

    private final String name;
    private final String displayName;
    private final String expiration;

    @Override
    public String toString() {
        return displayName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Writes null when not renamed so the Parcel constructor can restore the shared reference;
        // the field order must match that constructor.
        dest.writeString(isRenamed() ? displayName : null);
        dest.writeString(expiration);
    }

    public static final Creator<Merchant> CREATOR = new Creator<Merchant>() {
        @Override
        public Merchant createFromParcel(Parcel in) {
            return new Merchant(in);
        }

        @Override
        public Merchant[] newArray(int size) {
            return new Merchant[size];
        }
    };

}
