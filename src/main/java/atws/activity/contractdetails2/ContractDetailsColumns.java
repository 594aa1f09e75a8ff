package atws.activity.contractdetails2;

import account2.ContractRecord;

import atws.app.R;

import columns.ColumnIds;
import columns.ColumnSet;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The columns a contract's details table shows, by the table's key: the field each is requested under, its label and
 * the record's value (COLUMNS_KEY: the bond details).
 */
public final class ContractDetailsColumns {

    public static final String COLUMNS_KEY = "BOND_DETAILS";

    private static final List<ResponseSink> BOND_FIELDS = Arrays.asList(
            new ResponseSink(ColumnIds.BOND_ISSUER, R.string.ISSUER, ContractRecord::getBondIssuer),
            new ResponseSink(ColumnIds.BOND_COUPON, R.string.COUPON, ContractRecord::getBondCoupon),
            new ResponseSink(ColumnIds.BOND_RATING, R.string.RATINGS, ContractRecord::getBondRating),
            new ResponseSink(ColumnIds.BOND_YIELD, R.string.YIELD, ContractRecord::getBondYield),
            new ResponseSink(ColumnIds.BOND_PRICE, R.string.PRICE, ContractRecord::getBondPrice),
            new ResponseSink(ColumnIds.BOND_DURATION, R.string.DURATION, ContractRecord::getBondDuration));

    private ContractDetailsColumns() {
    }

    /**
     * The fields of the table of that key; none for a key it does not know.
     */
    public static List<ResponseSink> getFields(String key) {
        return COLUMNS_KEY.equals(key) ? BOND_FIELDS : Collections.<ResponseSink>emptyList();
    }

    /**
     * The columns to request for the table of that key.
     */
    public static ColumnSet getColumnSet(String key) {
        return ResponseSink.toColumnSet(getFields(key));
    }
}
