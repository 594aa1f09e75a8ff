/*
 * Wraps a debit card Account together with a masked copy of its prn for display, and lets the card
 * travel between Android components as a Parcelable. The enabled state is the inverse of the
 * account's locked field. The setters write straight into the wrapped Account. Parceling keeps
 * only the prn and the enabled state, and reading builds a new Account from them.
 */
package atws.ibkey.model.debitcard;

import AlvoVik.Account;

import android.os.Parcel;
import android.os.Parcelable;

import utils.Logger;

/**
 * Holds all the debit card info in one place.
 *
 */
public class CardItem implements Parcelable {

    public String getPrn() {
        return account.prn;
    }

    public String getMaskedNumber() {
        return maskedNumber;
    }

    public boolean isEnabled() {
        return !account.locked;
    }

    public boolean isDisabled() {
        return !isEnabled();
    }

    public void setDisabled(boolean disabled) {
        setEnabled(!disabled);
    }

    /**
     * Writes through to the Account passed to the constructor, so any other holder of that object
     * sees the new locked value.
     */
    public void setEnabled(boolean enabled) {
        account.locked = !enabled;
    }

    private final Account account;
    private String maskedNumber;

    public CardItem(Account account) {
        this.account = account;
        maskedNumber = maskNumber(account.prn);
    }

    public CardItem(String prn, boolean enabled) {
        account = new Account(prn, !enabled);
        maskedNumber = maskNumber(prn);
    }

    /**
     * Reads fields in the order writeToParcel writes them: first the prn string, then one byte
     * where nonzero means enabled.
     */
    private CardItem(Parcel in) {
        String prn = in.readString();
        boolean enabled = in.readByte() != 0;
        account = new Account(prn, !enabled);
        maskedNumber = maskNumber(prn);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(account.prn);
        dest.writeByte((byte) (account.locked ? 0 : 1));
    }

    public static final Creator<CardItem> CREATOR = new Creator<CardItem>() {
        public CardItem createFromParcel(Parcel in) {
            return new CardItem(in);
        }

        public CardItem[] newArray(int size) {
            return new CardItem[size];
        }
    };

    /**
     * Input that fails the isNotEmpty check is returned unchanged; otherwise the leading
     * characters are replaced with x and the rest are left as they are.
     */
    public static String maskNumber(String num) {
        if (Logger.isNotEmpty(num)) {
            int size = num.length();

            // Masks the first half, rounded down, except that twelve-character numbers mask seven;
            // e.g. 1234567890 becomes xxxxx67890, and a twelve-digit number keeps only its last
            // five characters visible.
            int first = size / 2;
            if (size == 12) {
                first = 7;
            }

            StringBuilder maskedNum = new StringBuilder(num);

            for (int i = 0; i < first; i++) {
                maskedNum.setCharAt(i, 'x');
            }

            num = maskedNum.toString();
        }
        return num;
    }
}
