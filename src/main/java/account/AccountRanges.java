package account;

import java.util.ArrayList;
import java.util.List;

import utils.Logger;

/**
 * The accounts an order may go to: an account range names them, separated by commas.
 */
public class AccountRanges {

    /**
     * @param flags what the accounts are for (the order entry asks with 113)
     * @param range the account names, or null for no range
     * @return the accounts the range names, "ALL" standing for the account of all accounts; empty
     *         for no range
     */
    public static List<Account> getAccounts(long flags, String range) {
        List<Account> accounts = new ArrayList<Account>();
        if (Logger.isNotEmpty(range)) {
            for (String name : range.split(",")) {
                String id = name.trim();
                accounts.add("ALL".equalsIgnoreCase(id) ? Account.ALL : new Account(id, null));
            }
        }
        return accounts;
    }
}
