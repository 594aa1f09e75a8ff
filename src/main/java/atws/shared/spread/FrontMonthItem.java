/*
 * Represents a front-month row (type 0). It stores the date taken from a ContractSnapshot
 * timestamp and the back months shown in that row's nested list. It also holds the nested list's
 * saved layout state, which SpreadAdapter restores on every bind and writes into the
 * saved-instance Bundle.
 */
package atws.shared.spread;

import android.os.Parcelable;

import contract.model.ContractSnapshot;

import java.util.ArrayList;
import java.util.Date;

/**
 * Represents a row used by the front month holder.
 */
public class FrontMonthItem extends SpreadRow {
    private Date date;
    private ArrayList<BackMonthItem> backMonths;
    /**
     * Layout-manager state of this row's nested back-month list. It lets scroll position survive
     * recycling and recreation; it stays null until FrontMonthHolder reports a state through
     * setBackState.
     */
    private Parcelable backState;
    private boolean expanded;

    public Date getDate() {
        return date;
    }

    public ArrayList<BackMonthItem> getBackMonths () {
        return backMonths;
    }

    public Parcelable getBackState () {
        return backState;
    }

    public void setBackState ( Parcelable state) {
        this.backState = state;
    }

    public FrontMonthItem ( ContractSnapshot contract, ArrayList<BackMonthItem> backMonths ) {
        super(0);
        // The front month's date comes from the snapshot's timestamp, read as epoch milliseconds.
        this.date = new Date( contract.getTimestamp() );
        this.backMonths = backMonths;
        expanded = false;
    }
}
