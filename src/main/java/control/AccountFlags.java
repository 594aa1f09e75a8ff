package control;

import columns.ColumnIds;

/**
 * The account's columns a contract's quote may carry along with its market data.
 */
public class AccountFlags {
    /**
     * The account's position in the contract.
     */
    public static final int POSITION = ColumnIds.POSITION;
}
