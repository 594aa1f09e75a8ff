package account2;

import columns.ColumnIds;

/**
 * Account-dependent quote columns: EXTRA_COLUMN is the column the user's settings add to every contract's quote
 * (ColumnIds.OPTIONAL_SETTINGS_COLUMN).
 */
public class AccountColumns {
    public static final int EXTRA_COLUMN = ColumnIds.OPTIONAL_SETTINGS_COLUMN;
}
